package helper

import androidx.fragment.app.Fragment

/** The resource groups screen as its rows' clicks reach it: they open the next level from its activity. */
class ResourceGroupsHelper(val fragment: Fragment)
