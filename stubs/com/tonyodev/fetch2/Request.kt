/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the members the app calls,
 * written from its callers.
 */
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

/** A file to download from url to file; the id is derived from both, as fetch2 does. */
open class Request(val url: String, val file: String) {
    val id: Int = (url.hashCode() * 31) + file.hashCode()
    var groupId: Int = 0
    var extras: Extras = Extras(emptyMap())
}
