package app.paging

/** A list's load at its end, kept to be run again (a dialog's cancel runs it). */
typealias ItemAtEndAction = () -> Unit
