/*
 * Sets up a swift login PIN dialog by filling in the builder that PinDialogFragment asks for. The
 * length limits of 4 to 7 and the limit of 3 attempts are fixed. isLogin chooses between entering
 * and setting a PIN, and the request code chooses personal or regular wording.
 */
package com.calvodex.pam360.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.calvodex.pam360.R
import pindialog.PinDialogFragment
import pinparams.PinParametersBuilder

@Keep
class SwiftLoginCustomPinDialog : PinDialogFragment() {

    override fun getPinParametersBuilder(builder: PinParametersBuilder): PinParametersBuilder {
        builder.maxLength = 7
        builder.minLength = 4
        builder.pinType = 0
        builder.maxAttempts = 3
        builder.keyboardType = 1
        // Only the setting branch adds a confirm title.
        if (isLogin) {
            builder.title = resources.getString(if (requestCode == 7004) R.string.swift_login_enter_your_pin_personal else R.string.swift_login_enter_your_pin)
            builder.subtitle = ""
        } else {
            // Only request code 7012 picks the personal title here, as only 7004 does for
            // entering; any other code gets the regular text.
            builder.title = resources.getString(if (requestCode == 7012) R.string.swift_login_set_your_pin_personal else R.string.swift_login_set_your_pin)
            builder.subtitle = ""
            builder.confirmTitle = resources.getString(R.string.swift_login_confirm_your_pin)
        }
        return builder
    }

    override fun getCustomPinView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }
}
