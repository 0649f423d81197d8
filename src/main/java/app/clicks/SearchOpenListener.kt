package app.clicks

import android.view.View
import app.analytics.AnalyticsTracker
import app.certs.CertsFragment
import app.ui.lambda.SshKeysFragment
import com.calvodex.pam360.core.zennonix.Search

/**
 * The key-management lists' search icon: the search is logged (its name under "Search", no
 * attributes) and the list's search bar opens. [kind] 5 the certificates, 12 the SSH keys (the
 * bodies of DispatchingClickListener 5 and 12, moved: that holder's other kinds are SDK and
 * Material internals).
 */
class SearchOpenListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            5 -> {
                AnalyticsTracker.logEvent(Search.CERTIFICATES.name, "Search", HashMap())
                (target as CertsFragment).setSearchMode(true)
            }
            12 -> {
                AnalyticsTracker.logEvent(Search.SSH_KEYS.name, "Search", HashMap())
                (target as SshKeysFragment).setSearchMode(true)
            }
        }
    }
}
