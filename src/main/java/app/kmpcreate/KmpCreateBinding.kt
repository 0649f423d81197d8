package app.kmpcreate

/** The create form's binding, under the name that the click holder casts it to. */
typealias KmpCreateBinding = kmp.create.FragmentKmpCreateBinding
