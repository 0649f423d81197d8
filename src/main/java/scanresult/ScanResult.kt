package scanresult

/** A decoded code: [data] is its text. */
class ScanResult(val data: String?)
