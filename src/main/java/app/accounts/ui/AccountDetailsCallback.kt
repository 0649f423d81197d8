package app.accounts.ui

/** The screen under an account sheet, which saves an edited custom field of an account or a resource. */
interface AccountDetailsCallback {
    fun updateCustomField(
        customFieldValue: String,
        accountId: String? = null,
        passwordId: String? = null,
        resourceId: String? = null,
        customFieldColumnName: String
    )
}
