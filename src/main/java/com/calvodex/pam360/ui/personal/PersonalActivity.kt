/*
 * Hosts the personal-vault screens in one fragment container. A new instance starts on the
 * passphrase screen, or goes straight to categories when preferences say the passphrase was
 * already validated this session. Once the passphrase is validated, the categories screen is
 * shown, and the add or edit account screen is pushed on top with its arguments and an optional
 * shared element. Back presses go first to the top fragment, close the activity from categories,
 * and otherwise pop normally.
 */
package com.calvodex.pam360.ui.personal

import ac.AddAccountFragment
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import cb.BackPressHandler
import base.BaseActivity
import app.personal.categories.PersonalCategoriesFragment
import com.calvodex.pam360.R
import com.calvodex.pam360.data.util.GsonUtil
import com.calvodex.pam360.preferences.PersonalPreferences
import dagger.hilt.android.AndroidEntryPoint
import personal.passphrase.PersonalPassphraseFragment as PassphraseFragment
import javax.inject.Inject
import app.util2.ProductVersionCompat
import ua.ActivityPersonalBinding
import yb.ActivityCallback

@AndroidEntryPoint
class PersonalActivity : Hilt_PersonalActivity(), ActivityCallback {

    @Inject
    lateinit var personalPreferences: PersonalPreferences

    @Inject
    lateinit var gsonUtil: GsonUtil

    @Inject
    lateinit var productVersionCompat: ProductVersionCompat

    private lateinit var binding: ActivityPersonalBinding

    fun showAddAccountFragment(
        categoryId: String,
        categoryName: String,
        categoryType: String,
        view: View?,
        editMode: Boolean,
        accountDetailsRaw: String?
    ) {
        supportFragmentManager.commit {
            // TOTP counts as configured only when the category type contains "Web Accounts" and
            // the build number is at least 6600. For example, "Web Accounts" on build 6500 gives
            // false.
            val isTotpConfigured =
                categoryType.contains("Web Accounts") && productVersionCompat.buildNumber >= 6600
            val fragment = AddAccountFragment().apply {
                arguments = Bundle().apply {
                    putString("category_id", categoryId)
                    putString("category_name", categoryName)
                    putBoolean("edit_mode", editMode)
                    putBoolean("is_totp_configured", isTotpConfigured)
                    if (editMode) {
                        // require throws IllegalArgumentException inside the commit block, before
                        // the transaction is committed, so no fragment is shown when edit mode
                        // lacks raw details.
                        require(accountDetailsRaw != null) { "account details are required in edit mode" }
                        putString("account_details_raw", accountDetailsRaw)
                    }
                }
            }
            replace(binding.fragmentContainer.id, fragment)
            addToBackStack("add_accounts_fragment")
            // A null view skips the shared element; otherwise the view's own transition name is
            // used as the target name.
            view?.let { addSharedElement(it, view.transitionName) }
        }
    }

    fun showCategoriesFragment() {
        supportFragmentManager.commit {
            replace(binding.fragmentContainer.id, PersonalCategoriesFragment())
            addToBackStack("categories_fragment")
        }
    }

    override fun onPassphraseValidated() = showCategoriesFragment()

    override fun onBackPressed() {
        // last() throws NoSuchElementException if the manager holds no fragments.
        with(supportFragmentManager.fragments.last()) {
            if (this is BackPressHandler && consumeBackPress()) {
                // The fragment handled the back press itself
            } else if (this is PersonalCategoriesFragment) {
                // Categories is the root of this flow, so the whole activity closes instead of
                // popping that back-stack entry.
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_personal)
        // After recreation the fragment manager restores its own fragments, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            if (personalPreferences.isPassphraseValidatedForThisSession) {
                showCategoriesFragment()
            } else {
                supportFragmentManager.commit {
                    // The passphrase screen is not added to the back stack, so back never returns
                    // to it.
                    replace(binding.fragmentContainer.id, PassphraseFragment())
                }
            }
        }
    }
}
