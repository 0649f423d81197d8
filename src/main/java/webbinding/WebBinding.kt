package webbinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentContainerView
import databinding.PlainBinding

/** The in-app browser screen (layout activity_web): the container of its page. */
class WebBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val webFragmentContainer: FragmentContainerView = root as FragmentContainerView
}
