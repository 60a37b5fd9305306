/*
 * Scales a focused view up and brings it above its siblings, then animates it back to normal size
 * when it loses focus.
 */
package com.brabetor.ltq.data

import android.view.View

object ScaleViewAction {
    fun scaleView(view: View, hasFocus: Boolean, scale: Float) {
        if(hasFocus){
            view.bringToFront()
            view.animate().scaleX(scale).scaleY(scale).start()
        } else {
            view.animate().scaleX(1f).scaleY(1f).start()
        }
    }
}
