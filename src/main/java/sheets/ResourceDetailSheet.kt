package sheets

/** The resource details sheet, under the name that the accounts list imports. */
typealias ResourceDetailSheet = com.calvodex.pam360.ui.accounts.detail.ResourceDetailBottomSheet
