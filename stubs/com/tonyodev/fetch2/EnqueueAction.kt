/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the members the app calls,
 * written from its callers (the database migration leftovers read REPLACE_EXISTING's value).
 */
package com.tonyodev.fetch2

/** What enqueue does with a request whose file is already known; stored as its value. */
enum class EnqueueAction(val value: Int) {
    REPLACE_EXISTING(0)
}
