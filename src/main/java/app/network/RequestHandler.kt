package app.network

import a0.j_2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.SystemClock
import app.branding.ServerApiHelper
import cn.b0_2
import com.google.mlkit.vision.common.InputImage
import com.memobile.scanner_library.graphicview.GraphicOverlay
import d0.f1_2
import app.util.eh_2
import app.util.h1_2
import fb.m_2
import app.navigation.g0_2
import hm.h0_2
import hm.i0_2
import i3.a1_2
import java.io.IOException
import java.lang.reflect.Type
import java.net.SocketException
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicReference
import l1.u0
import l1.u_2
import lm.o_2
import lm.p_2
import xe.q_2
import xe.r_2
import ym.w_2

/**
 * Each constructor gives first, second, third and flag a different role, and every method casts
 * them. A method only works on an instance built by the matching constructor; any other instance
 * throws ClassCastException.
 */
class RequestHandler : cn.g_2 {
    @JvmField
    val first: Any

    @JvmField
    var second: Any

    @JvmField
    var third: Any

    @JvmField
    var flag: Boolean = false

    /**
     * Kind 6 uses two lists and starts with flag set. Every other kind uses a queue and a
     * reference, and starts with flag cleared.
     */
    constructor(kind: Int) {
        when (kind) {
            6 -> {
                first = Any()
                second = ArrayList<Any>()
                third = ArrayList<Any>()
                flag = true
            }
            else -> {
                first = Any()
                second = ArrayDeque<r_2>()
                third = AtomicReference<Any>()
            }
        }
    }

    constructor(context: Context, barcodeResultHandler: mj.h_2) {
        val mainThread = mb.g_2.a
        first = lj.b_2(mainThread)
        second = barcodeResultHandler
        val registrar = xe.f_2.c().a(df.c_2::class.java) as df.c_2
        val options = df.d_2.X
        val detector = registrar.a.c(options) as df.g_2
        val executor = registrar.b.a.get() as Executor
        val logger = eh_2.a(if (df.b_2.c()) "barcode-scanning" else "play-services-mlkit-barcode-scanning")
        third = df.d_2(detector, executor, logger)
    }

    constructor(call: o_2, finder: lm.h_2, codec: mm.f_2) {
        first = call
        second = finder
        third = codec
    }

    constructor(context: Context, resultType: Type, ignoreDetails: Boolean, networkUtil: ServerApiHelper) {
        first = context
        second = resultType
        flag = ignoreDetails
        third = networkUtil
    }

    constructor(firstValue: u_2, secondValue: a1_2, thirdValue: u0) {
        first = firstValue
        second = secondValue
        third = thirdValue
        flag = true
    }

    constructor(cache: j9.d_2, entry: j9.a_2) {
        third = cache
        first = entry
        // There is one written-mark per file index, so getFile accepts only index 0 or 1.
        second = BooleanArray(2)
    }

    fun getConnection(): p_2 {
        return (third as mm.f_2).j() as? p_2
            ?: throw IllegalStateException("no connection for CONNECT tunnels")
    }

    @Throws(IOException::class)
    fun findExchange(doExtensiveHealthChecks: Boolean): h0_2? {
        try {
            return (third as mm.f_2).f(doExtensiveHealthChecks)
                ?.apply { this.n = this@RequestHandler }
        } catch (e: IOException) {
            // The failure is recorded before rethrowing, so flag stays set even though the caller
            // sees the exception.
            connectionFailed(e)
            throw e
        }
    }

    fun connectionFailed(e: IOException) {
        flag = true
        (third as mm.f_2).j().d(first as o_2, e)
    }

    @Throws(IOException::class)
    fun openResponseBody(response: i0_2): mm.i_2 {
        val codec = third as mm.f_2
        try {
            val contentType = i0_2.h(response, "Content-Type")
            val contentLength = codec.e(response)
            val source = lm.g_2(this, codec.g(response), contentLength, false)
            return mm.i_2(contentType, contentLength, h1_2.b(source))
        } catch (e: IOException) {
            connectionFailed(e)
            throw e
        }
    }

    @Throws(SocketException::class)
    fun upgradeToWebSocket(): g0_2 {
        val call = first as o_2
        // Z is set before the locked checks, so a second upgrade attempt fails even if this one
        // throws later.
        check(!call.Z)
        call.Z = true
        call.x.i()
        synchronized(call) {
            check(call.e2 != null)
            // Any of these checks failing throws IllegalStateException before the call's state is
            // changed.
            check(!(call.a2 || call.b2))
            check(!call.Y1)
            check(call.Z1)
            call.Z1 = false
            call.a2 = true
            call.b2 = true
        }

        val connection = (third as mm.f_2).j() as p_2

        // No read timeout once the connection is upgraded to a web socket.
        connection.e.soTimeout = 0
        connection.f()

        return g0_2(this)
    }

    fun commit(successful: Boolean) {
        val cache = third as j9.d_2
        synchronized(cache) {
            // A second commit on the same editor throws.
            if (flag) {
                throw IllegalStateException("editor is closed")
            }
            // The cache is updated only while the entry still points at this editor. Either way,
            // the editor is closed afterwards.
            if ((first as j9.a_2).g == this) {
                j9.d_2.h(cache, this, successful)
            }
            flag = true
        }
    }

    fun getFile(index: Int): w_2 {
        val cache = third as j9.d_2
        synchronized(cache) {
            if (flag) {
                throw IllegalStateException("editor is closed")
            }
            (second as BooleanArray)[index] = true
            val dirtyFile = (first as j9.a_2).d[index] as w_2
            val fileSystem = cache.d2
            if (!fileSystem.B(dirtyFile)) {
                v9.f_2.a(fileSystem.Y(dirtyFile))
            }
            return dirtyFile
        }
    }

    companion object {
        /**
         * Records the failure, if any, and reports the finished body to the call. Bit 4 of [flags]
         * excludes the response side and bit 8 the request side.
         */
        @JvmStatic
        fun handleFailure(handler: RequestHandler, done: Boolean, e: IOException?, flags: Int): IOException? {
            val call = handler.first as o_2
            // For example, with flags 4 and done false, only the second argument is true. With
            // flags 0 and done true, only the fourth and fifth are true.
            val responseSide = (flags and 4) == 0
            val requestSide = (flags and 8) == 0
            if (e != null) {
                handler.connectionFailed(e)
            }
            return call.g(
                handler,
                requestSide && !done,
                responseSide && !done,
                responseSide && done,
                requestSide && done,
                e,
            )
        }
    }

    fun runNext() {
        val next = synchronized(first) {
            val queue = second as ArrayDeque<*>
            if (queue.isEmpty()) {
                // Clearing flag on an empty queue lets the next execute dispatch directly instead
                // of queueing.
                flag = false
                return
            }
            queue.remove() as r_2
        }
        dispatch(next.b, next.a)
    }

    fun execute(runnable: Runnable, executor: Executor) {
        synchronized(first) {
            // While flag is set, new tasks are queued in arrival order rather than dispatched.
            if (flag) {
                @Suppress("UNCHECKED_CAST")
                (second as ArrayDeque<r_2>).add(r_2(runnable, executor))
                return
            }
            flag = true
        }
        dispatch(runnable, executor)
    }

    fun dispatch(runnable: Runnable, executor: Executor) {
        val task = q_2(0, this, runnable)
        try {
            executor.execute(task)
        } catch (e: RejectedExecutionException) {
            // A rejected task is dropped, and the queue moves on so it does not stall.
            runNext()
        }
    }

    override fun e(): Type {
        return second as Type
    }

    override fun f(call: b0_2): Any {
        // flag carries the ignoreDetails value into every ApiCall made here.
        return ApiCall(first as Context, call, flag, third as ServerApiHelper)
    }

    fun cancel() {
        (first as lj.b_2).v.set(true)
        // Setting flag makes later scanImage calls return at once.
        flag = true
        (third as df.d_2).close()
    }

    fun scanImage(image: f1_2, graphicOverlay: GraphicOverlay) {
        if (flag) {
            return
        }
        // This throws NullPointerException when the frame has no media image.
        val mediaImage = image.v.c0()!!
        val rotation = image.y.c()
        val requestTime = SystemClock.elapsedRealtime()
        qa.u_2.f(mediaImage, "Please provide a valid image")
        InputImage.c(rotation)
        qa.u_2.a(
            "Only JPEG and YUV_420_888 are supported now",
            mediaImage.format == ImageFormat.JPEG || mediaImage.format == ImageFormat.YUV_420_888
        )
        val planes = mediaImage.planes
        val imageByteSize: Int
        val inputImage: InputImage
        if (mediaImage.format == ImageFormat.JPEG) {
            // For JPEG, the byte size is the length of the compressed buffer.
            imageByteSize = mediaImage.planes[0].buffer.limit()
            qa.u_2.a(
                "Only JPEG is supported now",
                mediaImage.format == ImageFormat.JPEG
            )
            val jpegPlanes = mediaImage.planes
            if (jpegPlanes == null || jpegPlanes.size != 1) {
                throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
            }
            val buffer = jpegPlanes[0].buffer
            // Rewinding makes the copy start at byte 0, whatever position earlier readers left.
            buffer.rewind()
            val data = ByteArray(buffer.remaining())
            buffer[data]
            val cachedBitmap =
                BitmapFactory.decodeByteArray(data, 0, data.size).let { original ->
                    val width = original.width
                    val height = original.height
                    if (rotation == 0) {
                        Bitmap.createBitmap(
                            original,
                            0,
                            0, width, height
                        )
                    } else {
                        val matrix = Matrix()
                        matrix.postRotate(rotation.toFloat())
                        Bitmap.createBitmap(
                            original,
                            0,
                            0, width, height,
                            matrix, true
                        )
                    }
                }
            inputImage = InputImage(cachedBitmap)
        } else {
            planes.forEach { plane ->
                plane.buffer?.rewind()
            }
            inputImage = InputImage(mediaImage, mediaImage.width, mediaImage.height, rotation)
            // For YUV, the size is estimated as 1.5 times the first plane. For example, a
            // first-plane limit of 307200 gives 460800.
            imageByteSize = mediaImage.planes[0].buffer.limit() * 3 / 2
        }

        InputImage.d(mediaImage.format, 5, requestTime, mediaImage.height, mediaImage.width, imageByteSize, rotation)

        val task = processImage(inputImage)
        val executor = first as lj.b_2
        task.f(executor, j_2(b1.c_2(1, this, graphicOverlay), 9))
        task.e(executor, jj.a_2(this, 0))
        task.a(j_2(image, 8))
    }

    fun scanBitmap(bitmap: Bitmap) {
        val image = InputImage.a(bitmap)
        val task = processImage(image)
        val executor = first as lj.b_2
        task.f(executor, j_2(b1.e_2(this, 6), 10))
        task.e(executor, jj.a_2(this, 1))
    }

    fun processImage(image: InputImage): mb.i_2 {
        val scanner = third as df.d_2
        // The closed check and the submission run under the scanner's lock, so they happen as one
        // step for other holders of that lock.
        val task = synchronized(scanner) {
            // A closed scanner or a too-small image produces a failed task instead of throwing.
            if (scanner.c.get()) {
                m_2.b(te.a_2("This detector is already closed!", 14))
            } else if (image.c >= 32 && image.d >= 32) {
                scanner.v.a(scanner.x, ek.a_2(scanner, image), scanner.w.v as j5.b_2)
            } else {
                m_2.b(te.a_2("InputImage width and height should be at least 32!", 3))
            }
        }
        val width = image.c
        val height = image.d
        val continuation = a0.a_2(scanner, width, height)
        val mainThread = mb.g_2.a
        val result = mb.i_2()
        // Chains the continuation onto the detector task on the main thread.
        task.b.l(mb.h_2(mainThread, continuation, result))
        task.m()
        return result
    }

}
