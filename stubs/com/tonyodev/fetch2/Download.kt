/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the members the app calls,
 * written from its callers.
 */
package com.tonyodev.fetch2

import com.tonyodev.fetch2core.Extras

/** A snapshot of one download as the manager knows it. */
interface Download {
    val id: Int
    val url: String
    val file: String
    val group: Int
    val status: Status
    val extras: Extras
    /** Bytes written so far and the whole size (-1 while unknown). */
    val downloaded: Long
    val total: Long
    /** 0-100, or -1 while the size is unknown. */
    val progress: Int
}
