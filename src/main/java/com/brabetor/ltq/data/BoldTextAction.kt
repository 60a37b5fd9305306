/*
 * Sets a TextView's typeface to bold when state is true and to normal otherwise, dropping any
 * custom font family.
 */
package com.brabetor.ltq.data

import android.graphics.Typeface
import android.widget.TextView

object BoldTextAction {
    fun setBold(tv : TextView, state : Boolean) {
        if(state) {
            tv.setTypeface(null, Typeface.BOLD)
        } else {
            tv.setTypeface(null, Typeface.NORMAL)
        }
    }
}
