package app.search

/** The lists' search bar, under the name that the click holder casts it to (it is the list's layout binding). */
typealias SearchBarBinding = databinding.LayoutKmpBinding
