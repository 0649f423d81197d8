// Stand-in for the app-update SDK (not served): the app's handle on an update check, holding what
// was asked and the activity that asked.
package d6

import android.app.Activity

class s_2(val update: yj.f_2?, val activity: Activity)
