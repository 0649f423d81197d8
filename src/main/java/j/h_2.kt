package j

/** The hosting activity, under the short name that the account sheet's view-model factory takes. */
typealias h_2 = androidx.fragment.app.FragmentActivity
