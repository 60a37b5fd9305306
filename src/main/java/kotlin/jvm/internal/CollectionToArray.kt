package kotlin.jvm.internal

import java.util.Arrays

/**
 * Copies the collection into a new Array<Any?>. The reported size may be wrong in either
 * direction, because the result length always follows the iteration.
 */
@PublishedApi
internal fun toArray(collection: Collection<*>): Array<Any?> {
    // size is only the starting capacity; the iterator decides the final length, which always
    // equals the number of elements actually iterated.
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any?>(size)
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                // This check follows every store, so the next write never goes past the end of
                // result.
                if (index >= result.size) {
                    if (!iterator.hasNext()) return result
                    // more elements than the reported size: grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (index * 3 + 1) ushr 1
                    // index * 3 + 1 overflows near Int.MAX_VALUE; then cap at 2147483645, or fail
                    // when already there.
                    if (newSize <= index) {
                        // At 2147483645 elements there is no larger capacity left, so growth fails
                        // instead of wrapping to a negative size.
                        if (index >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    // Example: a full array at index 10 grows to (31 ushr 1) = 15 slots.
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // fewer elements than the reported size: trim the array
                    return Arrays.copyOf(result, index)
                }
            }
        }
    }
    // A zero size or an iterator with no elements returns one shared zero-length array.
    return EMPTY
}

/**
 * Fills the given array when the reported size fits. Otherwise it allocates a new array with the
 * same component type, growing or trimming it as the iteration requires.
 */
@PublishedApi
@Suppress("UNCHECKED_CAST")
internal fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null target array is rejected before the collection is read.
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // mark the end of the (empty) contents
        if (array.size > 0) array[0] = null
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // The given array is reused when it fits; otherwise a new one keeps its component
            // type.
            var result: Array<Any?> = if (size <= array.size) {
                array
            } else {
                // The new array keeps the given component type, so an element of another type
                // throws ArrayStoreException when stored.
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var index = 0
            while (true) {
                result[index++] = iterator.next()
                if (index >= result.size) {
                    // A full array with nothing left is returned without a trailing null. When the
                    // size matched exactly, this can be the caller's own array.
                    if (!iterator.hasNext()) return result
                    // more elements than the reported size: grow by about half, capped just below Int.MAX_VALUE
                    var newSize = (index * 3 + 1) ushr 1
                    // This is the same overflow guard as in the single-argument version.
                    if (newSize <= index) {
                        if (index >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // the given array had room: mark the end of the contents
                        array[index] = null
                        return array
                    }
                    // A grown or newly allocated array is trimmed to index, so only the caller's
                    // array ever gets a null terminator.
                    return Arrays.copyOf(result, index)
                }
            }
        }
        // The size was non-zero but the iterator was empty, so mark the contents as empty.
        if (array.size > 0) array[0] = null
    }
    return array
}

/**
 * Every empty result shares this array; because it has zero length, no caller can write into it.
 */
private val EMPTY = arrayOf<Any?>()
