/*
 * Scales a view through scaleViewAction with factor 1.05 whenever its focus changes, using one
 * shared instance.
 */
package com.brabetor.ltq.apps

import android.view.View
import com.brabetor.ltq.data.scaleViewAction

class FocusScaleListener : View.OnFocusChangeListener {

  override fun onFocusChange(view: View, hasFocus: Boolean) {
    scaleViewAction(view, hasFocus, 1.05f)
  }

  companion object {
    val FOCUS_LISTENER = FocusScaleListener()
  }
}
