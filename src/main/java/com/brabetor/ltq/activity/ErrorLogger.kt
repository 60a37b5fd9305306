package com.brabetor.ltq.activity

import e.b.x.d_2

object ErrorLogger: d_2<Throwable> {
    override fun accept(t: Throwable) {
       // Used as the RxJava error consumer, so a failed stream is only logged and the screen stays
       // open.
       t.printStackTrace()
    }

}
