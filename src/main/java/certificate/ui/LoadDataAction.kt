package certificate.ui

import app.base.BaseBottomSheetFragment

/** The certificate details sheet's base: the app's plain sheet, injected as the others are. */
open class LoadDataAction : BaseBottomSheetFragment()
