package q5

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/** DataBindingUtil under the short name that the read-back code calls (PLAN.md convention 4): [f] inflates. */
object h_2 {
    fun f(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attach: Boolean, component: DataBindingComponent?): ViewDataBinding =
        DataBindingUtil.inflate(inflater, layoutId, parent, attach, component)
}
