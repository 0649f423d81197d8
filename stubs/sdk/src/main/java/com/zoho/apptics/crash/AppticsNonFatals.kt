// Stand-in for the analytics/crash SDK (not served): non-fatal errors are kept in memory and logged.
package com.zoho.apptics.crash

import android.util.Log
import org.json.JSONObject

object AppticsNonFatals {
    val recorded = mutableListOf<Pair<Throwable, JSONObject?>>()

    fun recordNonFatal(throwable: Throwable, properties: JSONObject? = null) {
        recorded += throwable to properties
        Log.w("AppticsNonFatals", "non-fatal ${properties ?: ""}", throwable)
    }
}
