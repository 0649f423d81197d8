package app.csr

/** The CSR rows, under the name that the click holder casts them to. */
typealias CsrListAdapter = CsrAdapter
