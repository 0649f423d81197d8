/*
 * Hosts the creation screen. It sets the data-bound layout and reads the "create_title" extra. On
 * first creation it adds a KmpCreateFragment to the container, passing that title on under the
 * same key.
 */
package com.calvodex.pam360.ui.kmp.certificatesManagement.create

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.commit
import com.calvodex.pam360.R
import dagger.hilt.android.AndroidEntryPoint
import kmp.create.KmpCreateFragment
import ua.ActivityCreateKmpBinding

@AndroidEntryPoint
class CreateKmpActivity : Hilt_CreateKmpActivity() {

    lateinit var binding: ActivityCreateKmpBinding
    private lateinit var title: String

    override fun onBackPressed() {
        super.onBackPressed()
        // finish() runs after the default back handling.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityCreateKmpBinding>(this, R.layout.activity_create_kmp)
        // The template turns a missing extra into the text "null" rather than a null value.
        title = "${intent.getStringExtra("create_title")}"
        // Only on first creation: after recreation the FragmentManager restores the existing
        // fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(binding.fragmentContainer.id, KmpCreateFragment().apply {
                    arguments = Bundle().apply {
                        putString("create_title", title)
                    }
                }, null)
            }
        }
    }

}
