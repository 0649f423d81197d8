package app.serialization.dispatch

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.animation.InterpolatorType
import app.badge.BadgeColorMap
import app.coroutine.AnimationConfig
import app.coroutine2.CanonicalPath
import app.font.IdValue
import app.geometry.RateValue
import app.graphics.DurationConverter
import app.graphics.DurationValue
import app.graphics.TripleValue
import app.palette.ColorCache
import app.settings.SettingsDefaults
import app.settings.SettingsEditor
import app.settings.SettingsKeys
import app.style.FloatPairValue
import app.style.FloatValue
import app.style.IntValue
import app.style.IntegerValue
import app.style.LongPairValue
import app.text.LabelValue
import app.text.ListItemValue
import app.text.LongValue
import app.text.PackedIntPair
import app.text.ResultBundle
import app.text.SerializerRegistry
import app.text.StyleEntry
import app.text.TextStyleSpec
import app.unit.TimestampValue
import app.util2.PagingState
import app.util2.isRequestApproved
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvodex.pam360.core.model.response.PasswordRequest
import java.io.File
import kotlin.coroutines.CoroutineContext
import passwordrequest.ui.ColorCodeMap

/**
 * Several single-argument lambdas sharing one class; [caseId] selects the body that runs.
 */
class ArgumentMapperLambda(
    val caseId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (caseId) {
        // A non-Element argument throws ClassCastException; an Element of any other type gives
        // null.
        0 -> (p1 as CoroutineContext.Element) as? ContextElement
        1 -> run {
            p1 as View
            // The cast comes first, so a non-View argument throws instead of returning false.
            p1 is RecyclerView || p1 is NestedScrollView
        }
        2 -> run {
            p1 as View
            p1 is ExtendedFloatingActionButton || p1 is FloatingActionButton
        }
        3 -> ColorCodeMap.colors.containsValue(p1 as Int)
        // A null list gives null, not an empty list; every element must be a PasswordRequest.
        4 -> (p1 as List<*>?)?.filter {
            (it as PasswordRequest).statusInfo.isRequestApproved()
        }
        5 -> run {
            val m = p1 as MatchResult
            // Group 1 is read as hexadecimal, so "41" gives "A"; a supplementary code point
            // becomes a surrogate pair, and non-hex text throws NumberFormatException.
            Character.toChars(Integer.valueOf(m.groupValues[1], 16))
                .concatToString()
        }
        6 -> run {
            p1 as String
            Unit
        }
        7 -> (p1 as PagingState).extraDetail
        8 -> (p1 as PagingState).pagedList
        9 -> (p1 as PagingState).networkState
        10 -> (p1 as PagingState).refreshState
        11 -> (p1 as PagingState).hasReachedEnd
        12 -> ColorCache.colors.containsValue(p1 as Int)
        13 -> SettingsKeys.writeDefaults(p1 as SettingsEditor)
        14 -> (p1 as AnimationConfig).run {
            duration = 6000

            // Each value appears twice, so every quarter turn moves for 300 and then holds for
            // 1200 in the units of duration: 90 by 300, held until 1500, 180 by 1800, held until
            // 3000, and so on to 360 at 6000. Only this first keyframe sets an interpolator.
            keyframe(90f, 300).interpolator = InterpolatorType.fastOutSlowIn

            keyframe(90f, 1500)

            keyframe(180f, 1800)
            keyframe(180f, 3000)

            keyframe(270f, 3300)
            keyframe(270f, 4500)

            keyframe(360f, 4800)
            keyframe(360f, 6000)
            Unit
        }
        15 -> (p1 as SettingsEditor).put(
            SettingsDefaults.enabledKey,
            true
        )
        16 -> (p1 as File).canonicalFile.absolutePath.let(::CanonicalPath)
        17 -> BadgeColorMap.colors.containsValue(p1 as Int)
        18 -> run {
            val style = p1 as TextStyleSpec
            "[${style.fontFamily}, ${style.fontSize})"
        }
        19 -> run {
            val args = p1 as List<*>
            val restore = SerializerRegistry.styleAdapter.restore as (Any?) -> Any?
            // A stored false marks an absent entry.
            val bundle = ResultBundle(
                args[0].let { if (it == false || it == null) null else restore(it) as StyleEntry? },
                args[1].let { if (it == false || it == null) null else restore(it) as StyleEntry? },
                args[2].let { if (it == false || it == null) null else restore(it) as StyleEntry? },
                args[3].let { if (it == false || it == null) null else restore(it) as StyleEntry? },
            )
            bundle
        }
        20 -> run {
            val args = (p1 as List<*>)
            val restore = SerializerRegistry.listAdapter.restore as (Any?) -> Any?
            ListItemValue(
                subItems = args[1].let { if (it == false || it == null) null else restore(it) as List<*>? },
                label = args[0] as String
            )
        }
        21 -> IntValue(p1 as Int)
        22 -> (p1 as List<*>).run {
            FloatPairValue(
                (this[0] as Number).toFloat(),
                (this[1] as Number).toFloat()
            )
        }
        23 -> (p1 as List<*>).run {
            val restore = SerializerRegistry.timestampAdapter.restore
            LongPairValue(
                (this[0]?.let { restore(it) } as TimestampValue?)!!.value,
                (this[1]?.let { restore(it) } as TimestampValue?)!!.value
            )
        }
        24 -> IdValue(p1 as Int)
        25 -> FloatValue(p1 as Float)
        26 -> (p1 as List<*>).run {
            LongValue(
                PackedIntPair.pack(
                    this[0] as Int,
                    this[1] as Int
                )
            )
        }
        27 -> (p1 as List<*>).run {
            TripleValue(
                if (this[0] == false) DurationValue.defaultDuration
                else DurationConverter.toMillis(this[0] as Int),
                (this[1]?.let { SerializerRegistry.rateAdapter.restore(it) } as RateValue?)!!.value,
                this[2] as Float
            )
        }
        28 -> IntegerValue(p1 as Int)
        else -> run {
            val args = p1 as List<*>
            val label = args[0] as String
            val restore = SerializerRegistry.bundleAdapter.restore as (Any?) -> Any?
            LabelValue(
                label,
                args[1].let { if (it == false || it == null) null else restore(it) as ResultBundle? }
            )
        }
    }
}
