package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import com.calvodex.pam360.R

/** A row of the personal categories (layout recycler_item_personal_category): avatar and name. */
class RecyclerItemPersonalCategoryBinding(component: DataBindingComponent?, root: View) : PlainBinding(component, root) {
    @JvmField val avatar: ImageView = root.findViewById(R.id.avatar)
    @JvmField val categoryName: TextView = root.findViewById(R.id.categoryName)

    /** The name, as the personal search's sheet binds it. */
    val nameText: TextView get() = categoryName

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecyclerItemPersonalCategoryBinding =
            DataBindingUtil.inflate(inflater, R.layout.recycler_item_personal_category, parent, attachToParent)
    }
}
