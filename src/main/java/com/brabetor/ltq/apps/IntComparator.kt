/*
 * Compares values by their truncated Int value; a non-Number element throws ClassCastException.
 */
package com.brabetor.ltq.apps

class IntComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Number).toInt(), (o2 as Number).toInt())
    }
}
