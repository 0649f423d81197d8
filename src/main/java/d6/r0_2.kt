package d6

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

/** The launch of another screen for its result, under the short name the account sheet uses ([kind] 5: any result refreshes it). */
class r0_2(private val kind: Int) : androidx.activity.result.contract.ActivityResultContract<Intent, ActivityResult>() {
    private val contract = ActivityResultContracts.StartActivityForResult()
    override fun createIntent(context: android.content.Context, input: Intent): Intent = contract.createIntent(context, input)
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult = contract.parseResult(resultCode, intent)
}
