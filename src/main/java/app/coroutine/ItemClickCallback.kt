package app.coroutine

import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.spinner.SpinnerBottomSheetFragment

/**
 * One callback class whose constructor picks the body. (button, activity): the TOTP set-up
 * screen's back-stack listener; the scan button shows only while no scanner is on screen.
 * (picker sheet): a picked row. (certificates' view model, 13): the certificates reload when the
 * offline mode changes.
 */
class ItemClickCallback(private val target: Any, private val owner: Any? = null) : FragmentManager.OnBackStackChangedListener,
    Observer<Boolean> {

    override fun onChanged(value: Boolean) {
        if (owner == 13) (target as app.certs.CertsViewModel).loadCerts()
    }

    fun onItemClicked(holder: RecyclerView.ViewHolder, position: Int) = invoke(position)

    operator fun invoke(position: Int) {
        if (position != RecyclerView.NO_POSITION) (target as SpinnerBottomSheetFragment).onSpinnerItemClick(position)
    }

    override fun onBackStackChanged() {
        val activity = owner as FragmentActivity
        (target as View).isVisible = activity.supportFragmentManager.fragments.isEmpty()
    }
}
