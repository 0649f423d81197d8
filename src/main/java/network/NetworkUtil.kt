package network

/** The server helper under the name that the personal categories import. */
typealias NetworkUtil = app.branding.ServerApiHelper
