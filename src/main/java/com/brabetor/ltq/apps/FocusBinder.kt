/*
 * Adapter action that attaches the shared focus-scaling listener to each bound view, and does
 * nothing for a null view.
 */
package com.brabetor.ltq.apps

import android.view.View
import net.idik.lib.slimadapter.viewinjector.IViewInjector

class FocusBinder<V : View?> : IViewInjector.Action<V> {
    override fun action(holder: V) {
        holder?.onFocusChangeListener = FocusScaleListener.FOCUS_LISTENER
    }

    companion object {
        val FOCUS_BINDER: FocusBinder<View> = FocusBinder<View>()
    }
}
