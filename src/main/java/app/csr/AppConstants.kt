package app.csr

/** The extras between the CSR list and the create form. */
object AppConstants {
    /** A CSR's details, as JSON, that the form is filled with. */
    const val CSR_DETAILS = "csr_details"
}
