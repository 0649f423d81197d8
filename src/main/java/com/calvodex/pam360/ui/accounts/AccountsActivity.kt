/*
 * Screen that shows one resource's accounts. launch puts the resource's id, name, filter and list
 * position into the intent. onCreate passes the first three to a new AccountsFragment as
 * arguments, only on a fresh start. Back is routed to that fragment first, and the activity
 * finishes only when the fragment does not handle it.
 */
package com.calvodex.pam360.ui.accounts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import app.accounts.ui.AccountsFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.util.ResourceFilter
import databinding.ActivityAccountsBinding

/** A resource's accounts, opened from a list of resources with the resource and the list's filter. */
class AccountsActivity : Hilt_AccountsActivity() {

    /**
     * Set in onCreate and read later by the back callback.
     */
    lateinit var binding: ActivityAccountsBinding

    /**
     * super.onCreate runs first, so the Hilt base injects before the content view is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_accounts)
        // On recreation the fragment manager restores the fragment, so adding another would put
        // two in the container.
        if (savedInstanceState == null) {
            val fragment = AccountsFragment().apply {
                // A missing extra becomes a null value under its key rather than a missing key.
                arguments = bundleOf(
                    "arg_resource_id" to intent.getStringExtra(EXTRA_RESOURCE_ID),
                    "arg_resource_name" to intent.getStringExtra(EXTRA_RESOURCE_NAME),
                    "arg_resource_view_type" to intent.getSerializableExtra(EXTRA_RESOURCE_VIEW_TYPE)
                )
            }
            // commit runs later, not at once.
            supportFragmentManager.beginTransaction().add(binding.fragmentContainer.id, fragment).commit()
        }
        // Back goes to the accounts screen first: it closes its search, or sets the result of a favourite change.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // If the fragment is absent, is not a BackPressHandler, or returns false, the
                // activity finishes.
                if ((supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as? app.common.BackPressHandler)?.onBackPressed() != true) finish()
            }
        })
    }

    companion object {
        /**
         * The four extras' keys, which launch writes and onCreate reads.
         */
        const val EXTRA_RESOURCE_ID = "extra_resource_id"
        const val EXTRA_RESOURCE_NAME = "extra_resource_name"
        const val EXTRA_RESOURCE_VIEW_TYPE = "extra_resource_view_type"
        const val EXTRA_POSITION = "extra_position"

        /** Opens [resourceId]'s accounts; with [launcher] the list hears when the user comes back. */
        fun launch(context: Context, resourceId: String, resourceName: String, filter: ResourceFilter, position: Int, launcher: ActivityResultLauncher<Intent>?) {
            // The filter is read back with getSerializableExtra, so it travels in the intent as a
            // Serializable.
            val intent = Intent(context, AccountsActivity::class.java)
                .putExtra(EXTRA_RESOURCE_ID, resourceId)
                .putExtra(EXTRA_RESOURCE_NAME, resourceName)
                .putExtra(EXTRA_RESOURCE_VIEW_TYPE, filter)
                .putExtra(EXTRA_POSITION, position)
            // With a launcher the caller gets a result callback. Without one the screen opens with
            // no result.
            if (launcher != null) launcher.launch(intent) else context.startActivity(intent)
        }
    }
}
