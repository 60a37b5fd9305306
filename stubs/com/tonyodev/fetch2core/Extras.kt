/*
 * Stand-in for fetch2core (com.tonyodev.fetch2core), which no registry serves: the members the app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2core

/** String key-value pairs stored with a download (the app keeps name, poster and season there). */
open class Extras(internal val map: Map<String, String>) {

    fun getString(key: String, defaultValue: String): String = map[key] ?: defaultValue
}
