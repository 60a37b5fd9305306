/*
 * Prints the stack trace of any Rx error it receives.
 */
package com.brabetor.ltq.activity

import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {
    override fun accept(t: Throwable) {
       t.printStackTrace()
    }

}
