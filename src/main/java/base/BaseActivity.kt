package base

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.calvodex.pam360.core.preferences.SettingsPreferences
import javax.inject.Inject

/**
 * The base of the app's screens: unless the user allows screenshots, the window is kept out of
 * screenshots and screen recordings. [settingsPreferences] is injected by the screen's Hilt_ base.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var settingsPreferences: SettingsPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!settingsPreferences.isScreenshotsAllowed) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
