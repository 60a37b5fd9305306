/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the members the app calls,
 * written from its callers.
 */
package com.tonyodev.fetch2

import android.content.Context

class FetchConfiguration private constructor(val appContext: Context, val concurrentLimit: Int) {

    class Builder(context: Context) {
        private val appContext = context.applicationContext ?: context
        private var concurrentLimit = 1

        /** How many downloads run at once; the rest wait as QUEUED. */
        fun setDownloadConcurrentLimit(downloadConcurrentLimit: Int): Builder {
            // fetch2 rejects a negative limit here; this stub does not, and any limit below 1
            // throws later, when getDefaultInstance builds the thread pool.
            concurrentLimit = downloadConcurrentLimit
            return this
        }

        fun build(): FetchConfiguration = FetchConfiguration(appContext, concurrentLimit)
    }
}
