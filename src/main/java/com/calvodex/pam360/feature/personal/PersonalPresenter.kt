package com.calvodex.pam360.feature.personal

/** The personal area's host under the name that its passphrase step casts it to. */
typealias PersonalPresenter = yb.ActivityCallback
