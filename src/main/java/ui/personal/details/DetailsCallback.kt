package ui.personal.details

import android.content.DialogInterface
import app.util2.resetLiveData

/** The OK of the TOTP save's success (kind 0) or error (kind 1) alert: the outcome is handled, so it is not shown again. */
class DetailsCallback(private val viewModel: PersonalDetailsViewModel, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = resetLiveData(viewModel.actionResult)
}
