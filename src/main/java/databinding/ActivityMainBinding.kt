/*
 * Each view is looked up by id once, when the binding is built, and the fields then give callers
 * direct access to it.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import androidx.fragment.app.FragmentContainerView
import com.calvodex.pam360.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Home (layout activity_main): the screen's container, the create button and the menu button. */
class ActivityMainBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val container: FragmentContainerView = root.findViewById(R.id.container)
    @JvmField val createFab: FloatingActionButton = root.findViewById(R.id.createFab)
    /**
     * Declared as Button, so the layout's navMenu view must be a Button or a subclass of it.
     */
    @JvmField val navMenu: Button = root.findViewById(R.id.navMenu)
}
