package security

/** Quick unlock under the name that the personal categories import. */
typealias SwiftLoginCompat = app.swiftlogin.SwiftLoginCompat
