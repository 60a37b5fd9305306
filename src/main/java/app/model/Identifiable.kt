package app.model

/**
 * Implemented by items that expose a display title and an integer id.
 */
interface Identifiable {
    val title: String

    val id: Int
}
