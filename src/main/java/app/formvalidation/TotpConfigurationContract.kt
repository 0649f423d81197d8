package app.formvalidation

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract
import com.calvodex.pam360.feature.totp.TotpConfigurationActivity

/** Opens the TOTP set-up scan from the personal form; the input is not read. Its result comes back whole. */
class TotpConfigurationContract : ActivityResultContract<Int, ActivityResult>() {
    override fun createIntent(context: Context, input: Int) = Intent(context, TotpConfigurationActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
}
