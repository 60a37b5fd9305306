/*
 * Stand-in for fetch2core (com.tonyodev.fetch2core), which no registry serves: the members the app
 * calls, written from its callers.
 */
package com.tonyodev.fetch2core

/** Receives the result of an asynchronous call; Fetch calls it on the main thread. */
interface Func<R> {
    fun call(result: R)
}
