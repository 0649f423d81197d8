/*
 * Treats a stored user role as PASSWORD_USER when none has been saved; reading and writing are
 * inherited.
 */
package com.calvodex.pam360.preferences

import com.google.gson.Gson
import com.calvodex.pam360.data.model.UserRole
import kotlin.reflect.KProperty

class UserRolePreferenceManager(gson: Gson): AnyPreferenceManager<UserRole>(gson) {

    override fun getDefaultValue(property: KProperty<*>): UserRole {
        return UserRole.PASSWORD_USER
    }

}
