package com.calvodex.pam360.data.util

/** The server helper, under the name that the personal search's sheet imports. */
typealias SecureStorage = app.branding.ServerApiHelper
