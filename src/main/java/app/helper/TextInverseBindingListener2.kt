package app.helper

import androidx.fragment.app.Fragment

/** What the enterprise search page's helper holds: the page, whose context opens a result's accounts. */
class TextInverseBindingListener2(val activity: Fragment)
