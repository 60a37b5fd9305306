package com.brabetor.gmediaplayer.ijk

import e.b.x.d_2

/**
 * Error handler for the hide-controls timer: a failure is printed instead of being rethrown.
 */
object ThrowableLogger : d_2<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
