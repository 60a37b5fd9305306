/*
 * A search dialog whose header and suggestions can be set before or after its view exists. The
 * values are kept in fields and applied in onViewCreated. Each text change goes to onTextChange,
 * so the caller can answer with setSuggestions. Submitting typed text and clicking a suggestion
 * both go through submit, which ignores blank text.
 */
package com.brabetor.ltq.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

/**
 * A search box with a header and a list of suggestions. Submitting the text or picking a
 * suggestion reports it once through the callback and closes the dialog.
 */
class SearchDialog : BaseDialog() {
    /**
     * Called with the chosen text just before the dialog closes.
     */
    private var onSearch: ((String) -> Unit)? = null
    /**
     * Called with the full text after every edit.
     */
    private var onTextChange: ((String) -> Unit)? = null
    private var headerText = ""
    /**
     * Kept so suggestions set before the view exists are shown once it is created.
     */
    private var suggestions: List<String> = ArrayList()

    /**
     * Clicking a suggestion submits its text as if it had been typed.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().register<String>(R.layout.search_suggestion_item) { data, injector ->
            injector.text(R.id.txtTitle, data)
                .clicked(R.id.txtTitle) { submit(data) }
        }
    }

    companion object {
        fun newInstance(onSearch: (String) -> Unit): SearchDialog {
            val dialog = SearchDialog()
            dialog.onSearch = onSearch
            return dialog
        }
    }

    fun setOnTextChange(onTextChange: (String) -> Unit) {
        this.onTextChange = onTextChange
    }

    fun setHeaderText(text: String) {
        headerText = text
        // Before the view exists only the field is updated, and onViewCreated applies it.
        view?.findViewById<TextView>(R.id.txtHeader)?.text = text
    }

    fun setSuggestions(list: List<String>) {
        suggestions = list
        // Safe before the view exists, since onViewCreated loads suggestions into the adapter
        // again.
        adapter.updateData(list)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewById<TextView>(R.id.txtHeader).text = headerText
        val recyclerView = findViewById<RecyclerView>(R.id.rvSuggestions)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.updateData(suggestions)
        val searchText = findViewById<EditText>(R.id.etSearch)
        searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Deletions are reported too, each time with the whole current text.
                onTextChange?.invoke(s.toString())
            }
        })
        // The keyboard's search action and the Enter key both submit the typed text.
        searchText.setOnEditorActionListener { _, _, event ->
            if (event == null || event.action == KeyEvent.ACTION_DOWN) submit(searchText.text.toString())
            // A null event means the keyboard's action button; a hardware Enter sends both down
            // and up, and only the down submits, so the text is reported once. Returning true
            // consumes the key.
            true
        }
        searchText.requestFocus()
    }

    private fun submit(keyword: String) {
        // Blank text is ignored and the dialog stays open.
        if (keyword.isBlank()) return
        // The callback runs before dismiss.
        onSearch?.invoke(keyword)
        dismiss()
    }
}
