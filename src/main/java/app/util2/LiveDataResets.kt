package app.util2

import androidx.lifecycle.MutableLiveData

/** Forgets [liveData]'s value, so that a new observer does not handle it again. */
fun resetLiveData(liveData: MutableLiveData<*>) = liveData.clearLiveDataValue()

/** The same, in the form that the dialogs' cancel calls it. */
fun clearLiveDataValue(liveData: MutableLiveData<*>) = liveData.clearLiveDataValue()
