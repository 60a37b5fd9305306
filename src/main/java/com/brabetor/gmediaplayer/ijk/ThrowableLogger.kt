/*
 * Prints the stack trace of any error given to it, as an Rx error consumer.
 */
package com.brabetor.gmediaplayer.ijk

import io.reactivex.functions.Consumer

object ThrowableLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
