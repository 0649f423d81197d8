package data

/** The stored form of a list column: its items joined by commas, as the in-memory adapters write it. */
object LoadDataAction {
    fun toList(value: String?): List<String>? = value?.let { if (it.isEmpty()) emptyList() else it.split(",") }
}
