/*
 * Chooses what the access request widget shows by testing its state in a fixed order, where the
 * first match wins: not logged in, session terminated, access control disabled, error code 404,
 * then the request count. The login and session messages pass false for both button flags, and the
 * other messages pass true. Message strings come from the Context returned by composer.j; the
 * constructor's context is only forwarded.
 */
package app.accessrequest

import android.content.Context
import com.calvodex.pam360.R

class StatusMessageContent(
    private val widget: AccessRequestWidget,
    private val context: Context,
    private val errorCode: Int,
    private val requestCount: Int,
    private val isLoading: Boolean,
) : Function2<y1.s_2, Int, Unit> {

    override fun invoke(composer: y1.s_2, changed: Int) {
        if ((changed and 3) == 2 && composer.B()) {
            composer.U()
        } else if (!widget.loginPreferences.isLoggedIn) {
            composer.b0(388878176)
            val string = (composer.j(f6.h_2.b) as Context).getString(R.string.access_request_widget_login_prompt)
            widget.showMessage(context, string, false, false, composer, 3456)
            composer.q(false)
        } else if (widget.loginPreferences.isSessionTerminated) {
            composer.b0(389215859)
            val string = (composer.j(f6.h_2.b) as Context).getString(R.string.access_request_widget_session_terminated_prompt)
            widget.showMessage(context, string, false, false, composer, 3456)
            composer.q(false)
        } else if (!widget.productVersionCompat.isAccessControlEnabled()) {
            composer.b0(389573940)
            val string = (composer.j(f6.h_2.b) as Context).getString(R.string.access_request_widget_no_privileges_error_prompt)
            widget.showMessage(context, string, true, true, composer, 3456)
            composer.q(false)
        } else if (errorCode == 404) {
            composer.b0(389931649)
            val string = (composer.j(f6.h_2.b) as Context).getString(R.string.access_request_widget_server_unreachable_prompt)
            widget.showMessage(context, string, true, true, composer, 3456)
            composer.q(false)
        } else {
            // A count of 0, which is the default when nothing is stored, still shows the button
            // with the text 0; only a negative count shows the untraced error.
            if (requestCount >= 0) {
                composer.b0(390279965)
                val count = requestCount.toString()
                widget.showAccessRequestButton(context, count, isLoading, composer, 384)
                composer.q(false)
            } else {
                composer.b0(390547619)
                val string = (composer.j(f6.h_2.b) as Context).getString(R.string.untraced_error_message)
                widget.showMessage(context, string, true, true, composer, 3456)
                composer.q(false)
            }
        }
    }
}
