package fb

/** Dagger's provision check, under its short name: a provided value must not be null. */
object k6 {
    fun <T> a(value: T): T = checkNotNull(value)
}
