package app.dialog

/** A screen whose pickers hand it the picked value for the field named [requestCode]. */
interface AlertDialogCallback {
    fun setFieldValue(position: Int, spinnerText: String, requestCode: String)
}
