package com.calvodex.pam360.util

import androidx.annotation.Keep

/** The resource list's filters; the name is what the server's filter parameter takes. */
@Keep
enum class ResourceFilter {
    ALLMYPASSWORD, FAVOURITEPASSWORD, RECENTLYACCESSEDPASSWORD, WINDOWSRDPPASSWORD, LINUXSSHPASSWORD;

    val filterName: String get() = name
}
