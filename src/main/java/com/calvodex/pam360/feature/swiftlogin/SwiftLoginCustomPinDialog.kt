/*
 * Sets up the swift login PIN dialog with a seven-digit length and fixed type, input filter and
 * orientation values, and supplies no custom view. Its titles depend on whether the dialog is
 * entering or setting a PIN, and on the request code.
 */
package com.calvodex.pam360.feature.swiftlogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.calvodex.pam360.R
import app.pin.PinDialogFragment
import pinparams.PinParametersBuilder

@Keep
class SwiftLoginCustomPinDialog : PinDialogFragment() {

    override fun getCustomPinView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    override fun getPinParametersBuilder(builder: PinParametersBuilder): PinParametersBuilder {
        builder.pinLength = 7
        builder.pinType = 0
        builder.pinInputFilter = 3
        builder.pinScreenOrientation = 1
        // Request code 7004 alone gets the personal enter title, and 7012 alone the personal set
        // title; only the set path also titles the confirm step.
        if (isLogin()) {
            builder.screenTitle =
                resources.getString(
                    if (requestCode == 7004) R.string.swift_login_enter_your_pin_personal else R.string.swift_login_enter_your_pin
                )
        } else {
            if (requestCode == 7012) {
                builder.screenTitle = resources.getString(R.string.swift_login_set_your_pin_personal)
            } else {
                builder.screenTitle = resources.getString(R.string.swift_login_set_your_pin)
            }
            builder.confirmPinScreenTitle = resources.getString(R.string.swift_login_confirm_your_pin)
        }
        return builder
    }
}
