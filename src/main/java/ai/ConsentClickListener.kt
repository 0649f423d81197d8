/*
 * Opens a privacy policy page in the browser when a fragment's consent view is clicked, choosing
 * between a regional page and a global one. The regional page is chosen when the default time
 * zone's display name is China Standard Time, or when the first configured locale's language or
 * country matches China's or Taiwan's. Any other case gets the global page.
 */
package ai

import android.content.Intent
import android.view.View
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.zoho.apptics.crash.AppticsNonFatals
import java.util.Locale
import java.util.TimeZone

/** Kind 10: the privacy consent's "view policy", the policy page for the user's region in the browser. */
class ConsentClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            10 -> {
                // Precondition for kind 10: target must be a Fragment, or this cast throws.
                target as Fragment
                val intent = Intent(Intent.ACTION_VIEW)
                val context = target.requireContext()
                val privacyPolicyURL = try {
                    val timeZone = TimeZone.getDefault()
                    if ("China Standard Time".equals(timeZone.displayName, ignoreCase = true)) {
                        "https://cn.product.example/privacy.html"
                    }
                    else {
                        val locales = context.resources.configuration.locales
                        // An empty locale list falls back to the global page.
                        if (locales.size() <= 0) {
                            "https://www.product.example/privacy.html"
                        } else {
                            val language = locales.get(0).language
                            val country = locales.get(0).country
                            // Language is checked before country, so language "zh" with country
                            // "US" still gets the regional page.
                            if (language.equals(Locale.CHINA.language, ignoreCase = true)
                                || language.equals(Locale.TAIWAN.language, ignoreCase = true)) {
                                "https://cn.product.example/privacy.html"
                            } else if (country.equals("", ignoreCase = true)) {
                                "https://www.product.example/privacy.html"
                            } else if (country.equals(Locale.CHINA.country, ignoreCase = true)
                                || country.equals(Locale.TAIWAN.country, ignoreCase = true)) {
                                "https://cn.product.example/privacy.html"
                            } else {
                                "https://www.product.example/privacy.html"
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure while choosing the page is reported as non-fatal, and the user
                    // still gets the global page.
                    AppticsNonFatals.recordNonFatal(e)
                    "https://www.product.example/privacy.html"
                }
                intent.data = privacyPolicyURL.toUri()
                target.startActivity(intent)
            }
        }
    }
}
