/*
 * Shows a title, a message and up to three buttons, hides each button whose text is empty, and
 * passes each click to a caller callback along with the dialog and the button's index. Builder
 * creates one fragment and writes its fields. show stores the texts in the arguments and hands the
 * fragment to the FragmentManager. onCreate reads them back, and onViewCreated puts them into the
 * alert_dialog layout.
 */
package com.brabetor.ltq.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import your.solutiontv.apk.R

/**
 * Configured through Builder, which fills these private fields before show; onViewCreated copies
 * them into the layout.
 *
 * show also keeps the texts in the arguments, so a dialog the system recreates reads them back in
 * onCreate; the listeners cannot be kept there.
 */
class MessageDialogFragment : BaseDialog() {
    /**
     * Builder is the only thing that sets these callbacks, so they are null after the system
     * recreates the fragment, and a click then does nothing. No click handler here dismisses the
     * dialog, so a callback must do that itself if it should close.
     */
    private var onButton1Click: ((it: DialogInterface, which: Int) -> Unit)? = null
    private var onButton2Click: ((it: DialogInterface, which: Int) -> Unit)? = null
    /**
     * No Builder method sets this or button3Text, so button 3 shows only when the arguments carry
     * a non-empty "button3" entry.
     */
    private var onButton3Click: ((it: DialogInterface, which: Int) -> Unit)? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * An empty string means "not set", and for the three button texts it makes onViewCreated hide
     * that button.
     */
    private var title = ""
    private var message = ""
    private var button1Text = ""
    private var button2Text = ""
    private var button3Text = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Each lookup uses the current field value as its default, so a missing key keeps what
            // Builder set. For example, with no "title" key, a title of "Warning" stays "Warning".
            title = it.getString("title", title)
            message = it.getString("message", message)
            button1Text = it.getString("button1", button1Text)
            button2Text = it.getString("button2", button2Text)
            button3Text = it.getString("button3", button3Text)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewById<TextView>(ViewIds.title).text = title
        findViewById<TextView>(ViewIds.message).text = message
        // A button without text stays hidden
        if (button1Text.isEmpty()) {
            findViewById<Button>(ViewIds.button1).gone()
        } else {
            findViewById<Button>(ViewIds.button1).visible()
            findViewById<Button>(ViewIds.button1).text = button1Text
            findViewById<Button>(ViewIds.button1).setOnClickListener {
                // The index passed is 0, 1 or 2 for buttons 1 to 3. requireDialog throws if the
                // fragment has no dialog.
                onButton1Click?.invoke(requireDialog(), 0)
            }
        }

        if (button2Text.isEmpty()) {
            findViewById<Button>(ViewIds.button2).gone()
        } else {
            findViewById<Button>(ViewIds.button2).visible()
            findViewById<Button>(ViewIds.button2).text = button2Text
            findViewById<Button>(ViewIds.button2).setOnClickListener {
                onButton2Click?.invoke(requireDialog(), 1)
            }
        }

        if (button3Text.isEmpty()) {
            findViewById<Button>(ViewIds.button3).gone()
        } else {
            findViewById<Button>(ViewIds.button3).visible()
            findViewById<Button>(ViewIds.button3).text = button3Text
            findViewById<Button>(ViewIds.button3).setOnClickListener {
                onButton3Click?.invoke(requireDialog(), 2)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun show() {
        // Only Builder sets fragmentManager, so calling show on an instance created any other way
        // throws here.
        val manager = fragmentManager ?: throw IllegalStateException("No FragmentManager Provided")
        // The bundle is written just before showing, so a recreated fragment restores the values
        // the fields hold now, not earlier ones.
        arguments = bundleOf("title" to title, "message" to message, "button1" to button1Text,
            "button2" to button2Text, "button3" to button3Text)
        // The tag is null, so the FragmentManager cannot look this fragment up by tag later.
        super.show(manager, null)
    }

    class Builder constructor(fragmentManager: FragmentManager) {
        private val fragmentManager: FragmentManager = fragmentManager
        /**
         * Each Builder owns one dialog instance, and every setter changes it directly. build
         * returns that same object, not a copy.
         */
        private val dialog = MessageDialogFragment().also { it.fragmentManager = fragmentManager }

        fun message(message: String): Builder {
            dialog.message = message
            return this
        }

        fun title(title: String): Builder {
            dialog.title = title
            return this
        }

        fun withButton2(text: String, listener: ((it: DialogInterface, which: Int) -> Unit)?): Builder {
            dialog.button2Text = text
            dialog.onButton2Click = listener
            return this
        }

        fun withButton1(text: String, listener: ((it: DialogInterface, which: Int) -> Unit)?): Builder {
            dialog.button1Text = text
            dialog.onButton1Click = listener
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.isCancelable = cancelable
            return this
        }

        fun build(): MessageDialogFragment {
            return dialog
        }

        fun show() {
            return dialog.show()
        }
    }
}
