package app.spinner

/** What a picker sheet reports when the user picks a row: its position, its text and the picker's request code. */
interface SpinnerSelectionListener {
    fun onItemSelected(position: Int, spinnerText: String, requestCode: String)
}
