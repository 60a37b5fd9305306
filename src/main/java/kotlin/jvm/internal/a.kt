/*
 * Iterates an array from front to back without changing it.
 */
package kotlin.jvm.internal

import java.util.NoSuchElementException

/* Read-only iterator over the elements of an array. */
internal class a<out T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    override fun hasNext() = index < array.size
    override fun next() =
        try {
            array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ ran before the access failed, so undoing it keeps index at array.size and
            // hasNext stays false.
            index--
            throw NoSuchElementException(e.message)
        }
}
