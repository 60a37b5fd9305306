/*
 * Shows a three-column grid of colour swatches, one per entry in the theme_names string array, and
 * marks the entry that matches the stored default theme with a checkbox. Tapping a swatch saves
 * that theme name in lowercase and recreates the home activity so the new theme is applied. Each
 * name is turned into a colour by parseColor. The adapter is created lazily, the first time
 * onViewCreated uses it.
 */
package com.brabetor.ltq.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.SpacingItemDecoration
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.view.FRecyclerView
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R
import java.util.Locale

class ThemeSelectorFragment : BaseEpgFragment() {

    /**
     * Built on first access, so the fragment must already have a context by then.
     */
    val prefs by lazy { PreferenceStore(context) }

    private val adapter by lazy {
        // Runs for each theme name string and binds its swatch, click handler and checkbox.
        SlimAdapter.create().register<String>(R.layout.theme_item) { data, injector ->
            injector.image(R.id.imgColor, ColorDrawable(parseColor(data)))
            injector.clicked(R.id.theme_item) {
                // The name is saved lowercased, the same form the checkbox test below compares
                // against, so an array entry "Red" matches a stored "red".
                prefs.setDefaultTheme(data.lowercase(Locale.getDefault()))
                // If getHomeActivity() returns null, only the preference changes and nothing is
                // recreated.
                getHomeActivity()?.recreate()
            }

            // The checkbox appears only on the item whose lowercased name equals the stored theme.
            injector.visibility(
                R.id.imgCheckbox,
                if (prefs.getDefaultTheme() == data.lowercase(Locale.getDefault())) View.VISIBLE else View.GONE
            )
        }
    }

    /**
     * Matching ignores case because the input is lowercased first, and any unlisted name falls
     * back to blue, e.g. "Yellow" gives Color.BLUE.
     */
    private fun parseColor(s: String): Int {
        return when (s.lowercase(Locale.getDefault())) {
            "blue" -> Color.BLUE
            "red" -> Color.RED
            "green" -> Color.GREEN
            "black" -> Color.BLACK
            "gray" -> Color.GRAY
            "purple" -> Color.parseColor("#7403BD")
            "orange" -> Color.parseColor("#CF4800")
            else -> Color.BLUE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_theme_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FRecyclerView>(ViewIds.rvThemes).layoutManager = GridLayoutManager(context, 3)
        view.findViewById<FRecyclerView>(ViewIds.rvThemes).addItemDecoration(
            SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen._2sdp))
        )
        view.findViewById<FRecyclerView>(ViewIds.rvThemes).adapter = adapter
        // The string array is copied into a mutable list before it is handed to the adapter.
        adapter.updateData(mutableListOf<String>().apply {
            addAll(resources.getStringArray(R.array.theme_names))
        })
    }

}
