/*
 * Binds the scanner layout by looking up each of its six views by id once, when the binding is
 * made, and exposes them as Java fields. inflate goes through DataBindingUtil with the
 * fragment_scanner layout.
 */
package app.scanner

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.camera.view.PreviewView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R
import com.memobile.scanner_library.graphicview.GraphicOverlay
import databinding.PlainBinding

/** The scanner screen (layout fragment_scanner): preview, overlay, permission panel and the buttons. */
class FragmentScannerBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    /**
     * Each property has a non-null type, so a layout that lacks one of these ids throws here as
     * the binding is made.
     */
    @JvmField val previewView: PreviewView = root.findViewById(R.id.previewView)
    @JvmField val graphicOverlay: GraphicOverlay = root.findViewById(R.id.graphicOverlay)
    @JvmField val permissionLayout: LinearLayout = root.findViewById(R.id.permissionLayout)
    @JvmField val permissionButton: Button = root.findViewById(R.id.permissionButton)
    @JvmField val torchButton: Button = root.findViewById(R.id.torchButton)
    @JvmField val galleryButton: Button = root.findViewById(R.id.galleryButton)

    companion object {
        // JvmStatic lets Java callers write FragmentScannerBinding.inflate(...) directly on the
        // class.
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentScannerBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_scanner, parent, attachToParent)
    }
}
