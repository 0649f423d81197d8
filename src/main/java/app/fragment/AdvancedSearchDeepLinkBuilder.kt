package app.fragment

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/** A screen started from the search answers with the page to show again (the first when it says none). */
class AdvancedSearchDeepLinkBuilder : ActivityResultContract<Intent, Int>() {
    override fun createIntent(context: Context, input: Intent) = input

    override fun parseResult(resultCode: Int, intent: Intent?): Int = intent?.getIntExtra("viewpager_position", 0) ?: 0
}
