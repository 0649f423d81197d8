package app.listeners

/**
 * The accounts screen's options sheet, the resource's details, under the name that the view-model
 * initializer reads the activity's accounts view model for.
 */
typealias AccountOptionsFragment = com.calvodex.pam360.ui.accounts.detail.ResourceDetailBottomSheet
