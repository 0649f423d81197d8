// Stand-in for the rating SDK (not served): its switch for in-app rating (the SDK names it B).
package com.zoho.apptics.rateus

object AppticsInAppRatings {
    @JvmField
    var B = false
}
