package com.brabetor.ltq.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialogs: a titleless DialogFragment whose views are looked up in its own layout.
 */
abstract class BaseDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, or the titleless style is not applied.
        setStyle(STYLE_NO_TITLE, theme)
    }

    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)
}
