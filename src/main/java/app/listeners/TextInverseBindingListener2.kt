package app.listeners

/** The resource's details sheet, under the name that a resource field's edit casts it to. */
typealias TextInverseBindingListener2 = com.calvodex.pam360.ui.accounts.detail.ResourceDetailBottomSheet
