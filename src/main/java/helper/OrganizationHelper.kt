package helper

import androidx.fragment.app.FragmentActivity

/** The organisation screen as it hands on: the activity that starts home again. */
class OrganizationHelper(val activity: FragmentActivity)
