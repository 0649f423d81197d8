package app.util

import com.calvodex.pam360.R
import java.net.HttpURLConnection

/** The picture for a failed load: no connection for an unreachable server (503 or none), else the plain error. */
fun getErrorImageRes(code: Int): Int =
    if (code == HttpURLConnection.HTTP_UNAVAILABLE || code <= 0) R.drawable.no_internet_image else R.drawable.ic_error
