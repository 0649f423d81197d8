/*
 * Builds the request-count box: a loading row, a row with the message text, and a row built from
 * the context. The tap action goes onto the message row's modifier only when isLoading is false,
 * so a box that is loading gets no action.
 */
package app.accessrequest

import android.content.Context
import android.content.Intent
import com.calvodex.pam360.ui.shortcut.ShortcutActivity
import fb.a0_2
import fb.b0_2
import fb.c0_2

class AccessRequestColumnContent(val widget: AccessRequestWidget, val isLoading: Boolean, val context: Context, val message: String) : Function3<n6.g_2, y1.s_2, Int, Unit> {
    override fun invoke(p1: n6.g_2, p2: y1.s_2, p3: Int) {
        // The column's isLoading is passed as loggedIn, and true is passed as isLoadingIndictor.
        widget.showLoadingIndicator(isLoading, true, composer = p2, changed = 48)
        val modifier: f6.n_2 = if (!isLoading) {
            // While nothing is loading, the row opens the access request screen through ShortcutActivity
            val intent = Intent(context, ShortcutActivity::class.java)
            intent.putExtra("shortcut_destination", "access_request")
            val action = i6.h_2.a(intent)
            a0_2.b(c0_2.b(f6.l.a), 8).d(g6.b_2(action))
        } else {
            a0_2.b(c0_2.b(f6.l.a), 8)
        }
        b0_2.a(modifier, 1, 0, g2.t_2.e(858677789, WidgetTextContent(message, 5), p2), p2, 3072, 4)
        b0_2.a(null, 1, 1, g2.t_2.e(214736148, WidgetTextContent(context, 0), p2), p2, 3072, 1)
    }
}
