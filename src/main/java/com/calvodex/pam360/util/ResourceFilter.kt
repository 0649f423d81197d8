package com.calvodex.pam360.util

import androidx.annotation.Keep

/** The resource list's filters; the name is what the server's filter parameter takes. */
@Keep
enum class ResourceFilter {
    ALLMYPASSWORD, FAVOURITEPASSWORD, RECENTLYACCESSEDPASSWORD, WINDOWSRDPPASSWORD, LINUXSSHPASSWORD;

    val filterName: String get() = name

    /** The filter's key where the offline data of one listing is kept. */
    val id: String get() = name

    companion object {
        /** The favourites, under the name that group lists compare with. */
        val FAVOURITE: ResourceFilter get() = FAVOURITEPASSWORD

        /** The filter named [name]; an unknown name (a group's id, say) is the whole list. */
        fun getResourceFilter(name: String): ResourceFilter = entries.firstOrNull { it.filterName == name } ?: ALLMYPASSWORD
    }
}
