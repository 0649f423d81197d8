/*
 * Bundles many unrelated small jobs behind one zero-argument function. invoke() casts target to
 * the type its kind number expects, runs that job and returns its result or Unit. Kinds 0 to 28
 * each pick a dedicated branch, and any other kind treats target as a LoginFormBinding. The
 * largest branch, kind 13, decodes a bitmap in stages over one buffered source: a bounds-only
 * pass, an optional EXIF orientation read, then config, sample size and density scaling, then the
 * full decode, then a flip or rotation onto a new bitmap. Only target and kind are held between
 * calls.
 */
package app.telnovan

import activity.ScopeAction
import activity.ScopeActionRunner
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.r1
import androidx.lifecycle.z0_2
import bytes.SourceInputStream
import calls.DeferredCall
import com.calvodex.pam360.R
import com.calvodex.pam360.preferences.BasePreference
import com.calvodex.pam360.core.preferences.SettingsPreferences
import com.calvodex.pam360.feature.settings.SettingsActivity
import composition.StateHolder
import app.navigation.DescriptorBuilder
import decode.BitmapDecoder
import decode.BitmapPaints
import decode.DecodedImage
import decode.ExifData
import decode.ExifInputStream
import decode.ExifSupport
import decode.ResourceMetadata
import dimensions.Dimensions
import drawing.SizedDrawer
import durations.DefaultDurationConverter
import durations.DurationConverter
import effects.Effect
import effects.EffectConfig
import effects.EffectLocals
import effects.EffectNode
import exif.ExifReader
import fragment.BaseFragment
import geometry.PackedSize
import java.math.BigInteger
import java.security.cert.X509Certificate
import java.util.concurrent.Callable
import kotlin.collections.CollectionsKt
import kotlin.math.roundToInt
import kotlin.ranges.RangesKt
import kotlin.time.AbstractLongTimeSource
import locals.Locals
import loginbinding.LoginFormBinding
import logout.LogoutFragment
import lookup.LookupRequest
import app.branding.ServerApiHelper
import numbers.WideValue
import observers.ChangeObserver
import observers.ObservedScope
import paint.ResolvedValue
import resolving.ResolvableSource
import resolving.Resolver
import ui.resources.ResourceViewModel
import saveable.SaveableStateOwner
import saveable.SaveableValue
import sizing.ScaleMode
import sizing.TargetSize
import storage.StringStore
import streams.ExceptionCatchingSource
import support.Bundles
import support.Buffers
import app.serialization.dispatch.TaskScope
import textutil.StringUtils
import timing.ScopeSupport
import timing.TimelineTracker
import tls.TlsSession

/**
 * target must have the type that the chosen kind casts it to, or invoke() throws
 * ClassCastException; kind selects the branch and is fixed at construction.
 */
class SwitchCallable(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Any? {

    // The duration is not kept; this form always runs branch 2.
    constructor(converter: DurationConverter, duration: Long) : this(converter, 2)

    /**
     * Each branch's value is returned directly, so branches run only for side effects end in an
     * explicit Unit, and kinds 8 and 16 can return null.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val viewModel = target as PersonalCategoriesViewModel
                // Fetches TAGS from the view model's repository, passing true and
                // z0_2.j(viewModel), and returns whatever that call returns.
                viewModel.repository.fetch("TAGS", true, z0_2.j(viewModel))
            }
            1 -> z0_2.i(target as r1)
            2 -> {
                target as DefaultDurationConverter
                throw NullPointerException()
            }
            // Looks up scope support from the TaskScope's current context and returns it.
            3 -> ScopeSupport.fromContext((target as TaskScope).context())
            4 -> {
                val tracker = target as TimelineTracker
                val clock = tracker.clock
                // Stores the clock's current time as lastTime, or 0 when no clock is set; reading
                // the value as a Number accepts any boxed numeric type.
                tracker.lastTime = if (clock != null) (clock.currentTime.value as Number).toLong() else 0L
                Unit
            }
            5 -> {
                val helper = target as ServerApiHelper
                val context = helper.context
                // getPackageInfo is called once for each of the two fields. With versionName v,
                // longVersionCode n, manufacturer M, brand B, model X and release R, the built
                // string is _Mobile/Android/v/n/M/B/X(R).
                val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
                val longVersionCode = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                val manufacturer = Build.MANUFACTURER
                val brand = Build.BRAND
                val model = Build.MODEL
                val release = Build.VERSION.RELEASE
                val builder = StringBuilder("_Mobile/Android/")
                builder.append(versionName)
                builder.append("/")
                builder.append(longVersionCode)
                StringUtils.appendAll(builder, "/", manufacturer, "/", brand)
                StringUtils.appendAll(builder, "/", model, "(", release)
                builder.append(")").toString()
            }
            // Loads the preferences of the given BasePreference and returns the result.
            6 -> BasePreference.loadPreferences(target as BasePreference)
            // Only wraps the action in a new runner; the action itself is not run here.
            7 -> ScopeActionRunner(target as ScopeAction)
            8 -> {
                val state = (target as SizedDrawer).size
                // 9205357640488583168 packs a pair of NaN floats.
                if ((state.value as PackedSize).packedValue != 9205357640488583168L &&
                    !PackedSize.isEmpty((state.value as PackedSize).packedValue)
                ) {
                    val packed = (state.value as PackedSize).packedValue
                    throw NullPointerException()
                }
                // Reached when the packed size is the NaN pair or PackedSize.isEmpty reports it
                // empty.
                null
            }
            9 -> {
                val node = target as EffectNode
                // Reads the EffectConfig from the node's locals; a null config also leaves
                // node.effect null.
                val config = Locals.current(node, EffectLocals.configLocal) as EffectConfig?
                node.config = config
                val effect: Effect?
                if (config != null) {
                    val context = config.context
                    val density = config.density
                    val color = config.color
                    val padding = config.padding
                    // A new Effect is built from the config's four fields on every call, so each
                    // call replaces node.effect.
                    effect = Effect(context, density, color, padding)
                } else {
                    effect = null
                }
                node.effect = effect
                Unit
            }
            // Reads the source once and resolves that value; a result that is not a ResolvedValue
            // fails the cast.
            10 -> Resolver.resolve((target as ResolvableSource).read()) as ResolvedValue
            11 -> {
                val preferences = target as SettingsPreferences
                preferences.enhanceSecurityPromptShown = true
                // Marks the security prompt as shown and stores a fixed version-name literal, so
                // the stored name only changes when that literal does.
                preferences.currAppVersionName = "2.16.2"
                Unit
            }
            // Only checks that target is a List and returns it as is; element types are not
            // checked.
            12 -> target as List<*>
            13 -> {
                val decoder = target as BitmapDecoder
                val options = BitmapFactory.Options()
                val decodeOptions = decoder.options
                val imageSource = decoder.source
                val rawSource = imageSource.open()
                // The wrapper exposes an exception field, and this branch checks that field and
                // rethrows from it after each pass over the data.
                val safeSource = ExceptionCatchingSource(rawSource)
                val buffered = Buffers.wrap(safeSource)
                // Read only the bounds first, from a peeked copy of the data.
                options.inJustDecodeBounds = true
                // The peeked copy leaves buffered at its start, so the EXIF read and the full
                // decode still begin at the first byte.
                val boundsSource = buffered.peek()
                BitmapFactory.decodeStream(SourceInputStream(boundsSource, 1), null, options)
                // With inJustDecodeBounds set, decodeStream returns no bitmap but fills outWidth,
                // outHeight, outMimeType and outConfig, which the later steps read.
                val boundsError = safeSource.exception as Exception?
                if (boundsError != null) {
                    throw boundsError
                }
                options.inJustDecodeBounds = false
                val paint = BitmapPaints.paint
                val outMimeType = options.outMimeType
                val policy = decoder.exifPolicy
                val supportedTypes = ExifSupport.supportedMimeTypes
                // Policy ordinal 0 skips EXIF, ordinal 1 reads it only for MIME types in
                // supportedMimeTypes, and ordinal 2 always reads it; any other ordinal throws.
                val ordinal = policy.ordinal
                val exifData: ExifData
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2) {
                        throw NoWhenBranchMatchedException()
                    }
                    if (ordinal == 1 && (outMimeType == null || !supportedTypes.contains(outMimeType))) {
                        exifData = ExifData.NONE
                    } else {
                        val debug = ExifReader.debug
                        val exifSource = buffered.peek()
                        val exifStream = SourceInputStream(exifSource, 1)
                        val exifInput = ExifInputStream(exifStream)
                        val reader = ExifReader(exifInput)
                        val orientation = reader.attributeInt(1, "Orientation")
                        // Orientations 2, 4, 5 and 7 are mirrored.
                        val flipped = orientation == 2 || orientation == 7 || orientation == 4 || orientation == 5
                        // Orientation 3 or 4 gives 180 degrees, 5 or 8 gives 270 and 6 or 7 gives
                        // 90. Together with flipped, orientation 7 means a mirror followed by a 90
                        // degree turn.
                        val rotation = when (reader.attributeInt(1, "Orientation")) {
                            3, 4 -> 180
                            5, 8 -> 270
                            6, 7 -> 90
                            else -> 0
                        }
                        exifData = ExifData(rotation, flipped)
                    }
                } else {
                    exifData = ExifData.NONE
                }
                val rotationDegrees = exifData.rotationDegrees
                val isFlipped = exifData.isFlipped
                // The EXIF read can also hit a source error, which is rethrown here before
                // decoding goes on.
                val exifError = safeSource.exception as Exception?
                if (exifError != null) {
                    throw exifError
                }
                options.inMutable = false
                val colorSpace = decodeOptions.colorSpace
                val context = decodeOptions.context
                val size = decodeOptions.size
                if (colorSpace != null) {
                    options.inPreferredColorSpace = colorSpace
                }
                options.inPremultiplied = decodeOptions.premultipliedAlpha
                var config = decodeOptions.config
                // A flipped or rotated image is later drawn onto a new bitmap with a Canvas, so a
                // null or HARDWARE config is replaced by ARGB_8888, which a software canvas can
                // draw from.
                if ((isFlipped || rotationDegrees > 0) && (config == null || config == Bitmap.Config.HARDWARE)) {
                    config = Bitmap.Config.ARGB_8888
                }
                // RGB_565 uses half the memory per pixel and has no alpha channel, so it is chosen
                // only for JPEG sources and only when allowRgb565 is set.
                if (decodeOptions.allowRgb565 && config == Bitmap.Config.ARGB_8888 &&
                    options.outMimeType == "image/jpeg"
                ) {
                    config = Bitmap.Config.RGB_565
                }
                val outConfig = options.outConfig
                val halfFloat = Bitmap.Config.RGBA_F16
                // A source whose decoded config is RGBA_F16 keeps that wide format unless HARDWARE
                // was requested.
                options.inPreferredConfig = if (outConfig == halfFloat && config != Bitmap.Config.HARDWARE) halfFloat else config
                val metadata = imageSource.metadata()
                // A resource at its original size is scaled by Android density scaling from the
                // resource density to the screen density; for example, 160 to 480 scales it three
                // times.
                if (metadata is ResourceMetadata && size == TargetSize.ORIGINAL) {
                    options.inSampleSize = 1
                    options.inScaled = true
                    options.inDensity = metadata.density
                    options.inTargetDensity = context.resources.displayMetrics.densityDpi
                } else {
                    val outWidth = options.outWidth
                    if (outWidth > 0) {
                        val outHeight = options.outHeight
                        if (outHeight > 0) {
                            // A 90 or 270 degree rotation swaps width and height, so the source is
                            // measured in the orientation the caller will see.
                            val rotated = rotationDegrees == 90 || rotationDegrees == 270
                            val srcWidth = if (!rotated) outWidth else outHeight
                            val srcHeight = if (!rotated) outHeight else outWidth
                            val scale = decodeOptions.scale
                            val original = TargetSize.ORIGINAL
                            val dstWidth = if (size == original) srcWidth else Dimensions.toPx(size.width, scale)
                            val dstHeight = if (size == original) srcHeight else Dimensions.toPx(size.height, scale)
                            // Sample sizes are the largest powers of two not above the
                            // source-to-target ratio. A 4000x3000 source aimed at 1000x1000 gives
                            // highestOneBit(4)=4 and highestOneBit(3)=2, so FILL takes 2 and FIT
                            // takes 4.
                            val widthSampleSize = Integer.highestOneBit(srcWidth / dstWidth)
                            val heightSampleSize = Integer.highestOneBit(srcHeight / dstHeight)
                            val sampleSize = when (scale) {
                                ScaleMode.FILL -> Math.min(widthSampleSize, heightSampleSize)
                                ScaleMode.FIT -> Math.max(widthSampleSize, heightSampleSize)
                            }
                            // A source smaller than the target gives an integer quotient of 0 and
                            // a sample size of 0, so the size is raised to 1.
                            options.inSampleSize = sampleSize.coerceAtLeast(1)
                            val sampled = options.inSampleSize.toDouble()
                            // Compares the target with the sampled size. Continuing with FILL and
                            // sample size 2, the sampled 2000x1500 gives ratios 0.5 and 0.667, and
                            // FILL keeps 0.667 so the shorter side still reaches 1000.
                            val widthRatio = dstWidth / (srcWidth / sampled)
                            val heightRatio = dstHeight / (srcHeight / sampled)
                            var ratio = when (scale) {
                                ScaleMode.FILL -> Math.max(widthRatio, heightRatio)
                                ScaleMode.FIT -> Math.min(widthRatio, heightRatio)
                            }
                            if (decodeOptions.allowInexactSize) {
                                ratio = RangesKt.b(ratio)
                            }
                            val exact = ratio == 1.0
                            options.inScaled = !exact
                            // The remaining ratio is applied as inTargetDensity/inDensity, with
                            // Int.MAX_VALUE on one side to keep precision; for example, a ratio of
                            // 0.5 gives inDensity MAX and inTargetDensity about MAX/2.
                            if (!exact) {
                                if (ratio > 1.0) {
                                    options.inDensity = (Int.MAX_VALUE / ratio).roundToInt()
                                    options.inTargetDensity = Int.MAX_VALUE
                                } else {
                                    options.inDensity = Int.MAX_VALUE
                                    options.inTargetDensity = (Int.MAX_VALUE * ratio).roundToInt()
                                }
                            }
                        } else {
                            options.inSampleSize = 1
                            options.inScaled = false
                        }
                    } else {
                        options.inSampleSize = 1
                        options.inScaled = false
                    }
                }
                // use closes the buffered source after this full decode, which reads from the
                // start because the earlier passes only peeked.
                var bitmap = buffered.use {
                    BitmapFactory.decodeStream(SourceInputStream(it, 1), null, options)
                }
                val decodeError = safeSource.exception as Exception?
                if (decodeError != null) {
                    throw decodeError
                }
                if (bitmap == null) {
                    throw IllegalStateException("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the input source (e.g. network, disk, or memory) as it's not encoded as a valid image format.")
                }
                // Setting the bitmap density to the screen's density keeps BitmapDrawable from
                // scaling it a second time when drawn.
                bitmap.density = context.resources.displayMetrics.densityDpi
                if (isFlipped || rotationDegrees > 0) {
                    val matrix = Matrix()
                    // Flipping and rotating about the centre can move the image off the origin, so
                    // the mapped bounds give the offset that postTranslate removes. A 200x100
                    // image turned 90 degrees about (100,50) maps to left 50 and top -50, so it
                    // shifts by -50 and +50.
                    val centerX = bitmap.width / 2.0f
                    val centerY = bitmap.height / 2.0f
                    if (isFlipped) {
                        matrix.postScale(-1.0f, 1.0f, centerX, centerY)
                    }
                    if (rotationDegrees > 0) {
                        matrix.postRotate(rotationDegrees.toFloat(), centerX, centerY)
                    }
                    val bounds = RectF(0.0f, 0.0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                    matrix.mapRect(bounds)
                    val left = bounds.left
                    if (left != 0.0f || bounds.top != 0.0f) {
                        matrix.postTranslate(-left, -bounds.top)
                    }
                    // A quarter turn swaps the output dimensions, while other rotations and a flip
                    // alone keep them.
                    val transformed = if (rotationDegrees != 90 && rotationDegrees != 270) {
                        Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config ?: Bitmap.Config.ARGB_8888)
                    } else {
                        Bitmap.createBitmap(bitmap.height, bitmap.width, bitmap.config ?: Bitmap.Config.ARGB_8888)
                    }
                    Canvas(transformed).drawBitmap(bitmap, matrix, BitmapPaints.paint)
                    // The source bitmap is recycled once it has been drawn, and only transformed
                    // is used from here on.
                    bitmap.recycle()
                    bitmap = transformed
                }
                val drawable = BitmapDrawable(context.resources, bitmap)
                // Reports whether subsampling or density scaling changed the size from the
                // source's.
                val isSampled = options.inSampleSize > 1 || options.inScaled
                DecodedImage(drawable, isSampled)
            }
            14 -> {
                val viewModel = target as ResourceViewModel
                // Fetches from the view model's repository with z0_2.j(viewModel) and returns the
                // call's result.
                viewModel.repository.fetch(z0_2.j(viewModel))
            }
            15 -> {
                val holder = target as SaveableValue
                val saver = holder.saver
                val value = holder.value
                // A SaveableValue must hold a non-null value before it is saved; otherwise this
                // throws IllegalArgumentException.
                if (value == null) {
                    throw IllegalArgumentException("Value should be initialized")
                }
                saver.save(holder, value)
            }
            16 -> {
                var bundle: Bundle? = null
                val registry = (target as SaveableStateOwner).registry
                if (registry != null) {
                    // pairs comes from an empty map, so the bundle starts empty. The registry
                    // fills it, and a bundle that is still empty afterwards is returned as null.
                    val pairs = emptyMap<String, Any?>().map { (key, value) -> key to value }.toTypedArray()
                    val state = Bundles.create(*pairs)
                    registry.saveInto(state)
                    if (!state.isEmpty) {
                        bundle = state
                    }
                }
                bundle
            }
            // Returns the state of the holder's current entry.
            17 -> (target as StateHolder).current().state
            18 -> {
                val observer = target as ChangeObserver
                do {
                    // isSending is checked under observer.lock, so a nested call on the thread
                    // that is already sending skips the send. The outer loop repeats while
                    // drainChanges() returns true.
                    synchronized(observer.lock) {
                        if (!observer.isSending) {
                            observer.isSending = true
                            try {
                                val observations = observer.observations
                                val scopes = observations.items
                                val count = observations.size
                                for (index in 0 until count) {
                                    val scope = scopes[index] as ObservedScope
                                    val changed = scope.changedValues
                                    val onChanged = scope.onChanged
                                    val elements = changed.elements
                                    val metadata = changed.metadata
                                    // Metadata is scanned one 8-byte word at a time up to
                                    // lastGroup; an array of fewer than two words is not scanned
                                    // at all.
                                    val lastGroup = metadata.size - 2
                                    if (lastGroup >= 0) {
                                        var group = 0
                                        while (true) {
                                            var word = metadata[group]
                                            // Each metadata byte below 0x80 marks a full slot.
                                            if ((word.inv() shl 7 and word and -9187201950435737472L) != -9187201950435737472L) {
                                                // Gives 8 for groups before lastGroup and 7 for
                                                // lastGroup itself. For example, with lastGroup 1,
                                                // group 0 gives (-1).inv()=0, so 8 slots; group 1
                                                // gives 0.inv()=-1, ushr 31 yields 1, so 7 slots.
                                                val slots = 8 - ((group - lastGroup).inv() ushr 31)
                                                for (slot in 0 until slots) {
                                                    if ((word and 0xffL) < 128L) {
                                                        // The slot index is group*8 plus the byte position,
                                                        // starting from the low byte, which matches the way
                                                        // word is shifted right by 8 each step.
                                                        onChanged.invoke(elements[(group shl 3) + slot])
                                                    }
                                                    word = word shr 8
                                                }
                                                if (slots != 8) {
                                                    break
                                                }
                                            }
                                            if (group == lastGroup) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // Each scope's set is cleared after its callbacks run, so a
                                    // changed value is reported once.
                                    changed.clear()
                                }
                            } finally {
                                // finally resets isSending even when a callback throws, so later
                                // sends are not blocked.
                                observer.isSending = false
                            }
                        }
                    }
                } while (observer.drainChanges())
                Unit
            }
            19 -> AbstractLongTimeSource.a(target as AbstractLongTimeSource)
            // Runs the Callable and returns its result; any exception it throws propagates.
            20 -> (target as Callable<*>).call()
            21 -> {
                (target as Runnable).run()
                Unit
            }
            22 -> {
                val request = target as LookupRequest
                // The key comes from the request and is looked up in its store, which must be a
                // StringStore.
                val key = request.key()
                (request.store as StringStore).lookup(key)
            }
            23 -> {
                val context: Context = target as SettingsActivity
                val flag = SettingsActivity.DEFAULT_FLAG
                // Builds a non-cancelable dialog with the login progress text and returns it
                // without showing it.
                val progressDialog = ProgressDialog(context)
                progressDialog.setMessage(context.getString(R.string.common_login_progress_message))
                progressDialog.setCancelable(false)
                progressDialog
            }
            24 -> {
                val fragment: BaseFragment = target as LogoutFragment
                val context = fragment.requireHostContext()
                // Builds a non-cancelable dialog with the logout progress text, using the
                // fragment's host context, and returns it without showing it.
                val progressDialog = ProgressDialog(context)
                progressDialog.setMessage(fragment.resourceString(R.string.common_logout_progress_message))
                progressDialog.setCancelable(false)
                progressDialog
            }
            25 -> {
                val certificates = (target as TlsSession).peerCertificates()
                // Each peer certificate is cast to X509Certificate, so a certificate of any other
                // type throws ClassCastException.
                val list = ArrayList<X509Certificate>(CollectionsKt.j(certificates))
                for (certificate in certificates) {
                    list.add(certificate as X509Certificate)
                }
                list
            }
            // Builds the descriptor with the fixed name :memory: and returns it.
            26 -> (target as DescriptorBuilder).build(":memory:")
            27 -> {
                val call = target as DeferredCall
                // Passes the call's stored argument to its handler and returns the handler's
                // result.
                call.handler.handle(call.argument)
            }
            28 -> {
                val value = target as WideValue
                // Joins the three parts as high<<64 | middle<<32 | low; for example, parts 1, 0
                // and 5 give 2^64 + 5.
                BigInteger.valueOf(value.high.toLong()).shiftLeft(32).or(BigInteger.valueOf(value.middle.toLong())).shiftLeft(32)
                    .or(BigInteger.valueOf(value.low.toLong()))
            }
            else -> {
                (target as LoginFormBinding).inputLayout.setErrorEnabled(false)
                // Any kind outside 0 to 28, including negative kinds, treats target as a
                // LoginFormBinding and turns off the input layout's error display.
                Unit
            }
        }
    }
}
