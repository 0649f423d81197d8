package app.fragment

import androidx.fragment.app.Fragment

/** The search screen as it is handed on to its pages. */
class FragmentHelper(val fragment: Fragment)
