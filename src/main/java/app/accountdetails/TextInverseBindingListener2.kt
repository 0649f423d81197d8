package app.accountdetails

/** A sheet that copies an account's custom field, under the name that the click holder casts it to. */
typealias TextInverseBindingListener2 = androidx.fragment.app.Fragment
