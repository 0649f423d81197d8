/*
 * Keeps eight bindable values for a login field row and applies them to its views in batches. Each
 * setter stores its value, sets its own bit in mDirtyFlags under a lock, then calls a and l with a
 * fixed number. b takes and clears the bits and updates only the views whose bits were set. Bit
 * 0x100, set by g, is part of every mask in b, so it forces a refresh of every view at once, and e
 * reports whether any bit is waiting.
 */
package app.ui.fields

import android.util.SparseIntArray
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textview.MaterialTextView
import com.calvodex.pam360.R

import fb.s7_2

import q5.c_2
import q5.h_2

class LoginFieldsBinding constructor(
    _bindingComponent: c_2,
    _root: View,
    labelView: AppCompatImageView,
    iconView: AppCompatImageView,
    titleView: MaterialTextView,
    switchView: MaterialSwitch,
    subtitleView: MaterialTextView
) : AbstractLoginFieldsBinding(_bindingComponent, _root, labelView, iconView, titleView, switchView, subtitleView) {

    companion object {

        private val sViewsWithIds: SparseIntArray

        init {
            sViewsWithIds = SparseIntArray()
            sViewsWithIds.put(R.id.fieldLabelBarrier,6)
        }
    }

    /**
     * Bits: 0x1 icon name, 0x2 label visible, 0x4 subtitle visible, 0x8 title visible, 0x10 icon
     * visible, 0x20 switch text, 0x40 title text, 0x80 switch visible, 0x100 refresh all; reads
     * and writes happen under the instance lock.
     */
    private var mDirtyFlags: Long = 0L

    override fun b() {
        val dirtyFlags: Long
        // Taking and clearing the bits in one locked step means a setter that runs after this
        // point sets its bit again, so its change is handled by the next pass rather than dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags
            mDirtyFlags = 0
        }
        val iconName: String? = mIconName
        val labelVisible: Boolean? = mLabelVisible
        val subtitleVisible: Boolean? = mSubtitleVisible
        val titleVisible: Boolean? = mTitleVisible
        val iconVisible: Boolean? = mIconVisible
        val switchText: String? = mSwitchText
        val titleText: String? = mTitleText
        val switchVisible: Boolean? = mSwitchVisible
        // These start at 0, which equals View.VISIBLE, but each one is applied only under the same
        // mask that computed it.
        var labelVisibleViewVISIBLEViewGONE: Int = 0
        var subtitleVisibleViewVISIBLEViewGONE: Int = 0
        var titleVisibleViewVISIBLEViewGONE: Int = 0
        var iconVisibleViewVISIBLEViewGONE: Int = 0
        var switchVisibleViewVISIBLEViewGONE: Int = 0

        // Each check pairs a field's own bit with 0x100. For example, after setLabelVisible alone
        // the flags are 0x2, and 0x2 and 0x102 gives 0x2, so the label is recomputed, while the
        // title check, 0x2 and 0x108, gives 0 and is skipped.
        if (dirtyFlags and 0x102L != 0L) {
            // The result of h_2.m on the nullable flag picks VISIBLE or GONE.
            labelVisibleViewVISIBLEViewGONE = if (h_2.m(labelVisible)) View.VISIBLE else View.GONE
        }
        if (dirtyFlags and 0x104L != 0L) {
            subtitleVisibleViewVISIBLEViewGONE = if (h_2.m(subtitleVisible)) View.VISIBLE else View.GONE
        }
        if (dirtyFlags and 0x108L != 0L) {
            titleVisibleViewVISIBLEViewGONE = if (h_2.m(titleVisible)) View.VISIBLE else View.GONE
        }
        if (dirtyFlags and 0x110L != 0L) {
            iconVisibleViewVISIBLEViewGONE = if (h_2.m(iconVisible)) View.VISIBLE else View.GONE
        }
        if (dirtyFlags and 0x180L != 0L) {
            switchVisibleViewVISIBLEViewGONE = if (h_2.m(switchVisible)) View.VISIBLE else View.GONE
        }

        if (dirtyFlags and 0x102L != 0L) {
            labelView.setVisibility(labelVisibleViewVISIBLEViewGONE)
        }
        if (dirtyFlags and 0x110L != 0L) {
            iconView.setVisibility(iconVisibleViewVISIBLEViewGONE)
        }
        if (dirtyFlags and 0x101L != 0L) {
            // Looks the icon up as a drawable resource by its name.
            if (iconName != null) {
                val identifier = iconView.resources.getIdentifier(iconName, "drawable", iconView.context.packageName)
                iconView.setImageDrawable(iconView.resources.getDrawable(identifier, null))
            }
        }
        if (dirtyFlags and 0x140L != 0L) {
            s7_2.b(titleView, titleText)
        }
        if (dirtyFlags and 0x108L != 0L) {
            titleView.setVisibility(titleVisibleViewVISIBLEViewGONE)
        }
        // Switch text is written to both the switch and the subtitle view, so the subtitle mirrors
        // it whenever 0x20 or 0x100 is set.
        if (dirtyFlags and 0x120L != 0L) {
            s7_2.b(switchView, switchText)
            s7_2.b(subtitleView, switchText)
        }
        if (dirtyFlags and 0x180L != 0L) {
            switchView.setVisibility(switchVisibleViewVISIBLEViewGONE)
        }
        if (dirtyFlags and 0x104L != 0L) {
            subtitleView.setVisibility(subtitleVisibleViewVISIBLEViewGONE)
        }
    }

    override fun e(): Boolean {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false
            }
        }
        return true
    }

    override fun g() {
        synchronized(this) {
            // Replaces any pending bits with 0x100 alone, which b treats as dirty for every view.
            mDirtyFlags = 0x100L
        }
        l()
    }

    override fun j(variableId: Int, variable: Any?): Boolean {
        // No variable id is handled here, so every call reports false.
        return false
    }

    override fun setIconName(iconName: String?) {
        this.mIconName = iconName
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        a(4)
        l()
    }

    override fun setTitleText(titleText: String?) {
        this.mTitleText = titleText
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x40L
        }
        a(9)
        l()
    }

    override fun setLabelVisible(labelVisible: Boolean?) {
        this.mLabelVisible = labelVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x2L
        }
        a(16)
        l()
    }

    override fun setSubtitleVisible(subtitleVisible: Boolean?) {
        this.mSubtitleVisible = subtitleVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x4L
        }
        a(17)
        l()
    }

    override fun setIconVisible(iconVisible: Boolean?) {
        this.mIconVisible = iconVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x10L
        }
        a(18)
        l()
    }

    override fun setTitleVisible(titleVisible: Boolean?) {
        this.mTitleVisible = titleVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x8L
        }
        a(19)
        l()
    }

    override fun setSwitchVisible(switchVisible: Boolean?) {
        this.mSwitchVisible = switchVisible
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x80L
        }
        a(20)
        l()
    }

    override fun setSwitchText(switchText: String?) {
        this.mSwitchText = switchText
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x20L
        }
        a(28)
        l()
    }
}
