/*
 * Builds the top-level settings list, a vertical recycler view filled with entries from
 * SettingsListFragment, each showing a title, an icon and a subtitle chosen by entry id. Tapping
 * an entry opens SettingsListFragment with that id preselected, so both fragments rely on the same
 * set of ids.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.model.Identifiable
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.model.MenuEntry
import com.brabetor.ltq.view.CenterLinearLayoutManager
import com.brabetor.ltq.view.FRecyclerView
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

class SettingsFragment : BaseEpgFragment() {

    private val prefs by lazy { PreferenceStore(context) }

    /**
     * Lazy, so the adapter is built once per fragment and reused by onViewCreated; each bound
     * row's click handler captures its own entry id.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<MenuEntry>(
                R.layout.settings_item
            ) { entry, injector ->
                injector.text(R.id.txtTitle, entry.title)
                injector.image(R.id.imgIcon, entry.icon)
                injector.text(R.id.txtSubtitle, getDescription(entry))
                injector.clicked(R.id.settings_item) {
                    // The id passed here becomes the selected_menu argument, which
                    // SettingsListFragment maps to a list position.
                    openFragment(SettingsListFragment.newInstance(entry.id))
                }
            }
    }

    /**
     * These ids match those in getSettingsItems; any other id, such as one added there without a
     * case here, gets an empty subtitle.
     */
    fun getDescription(menu: Identifiable): String {
        return when (menu.id) {
            1 -> "whether to launch app on every boot"
            2 -> "lock the sensitive content"
            3 -> "choose default recording path"
            4 -> "choose default stream format"
            5 -> "choose default time format"
            6 -> "whether to show all channels or only with epg"
            7 -> "choose default player"
            8 -> "choose default decoder etc"
            9 -> "whether to update content automatically"
            10 -> "access the restricted content"
            11 -> "Choose your favorite UI style"
            12 -> "Choose your favorite theme"
            else -> ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<FRecyclerView>(ViewIds.recyclerView)
        rv.layoutManager = CenterLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        rv.adapter = adapter
        // A missing home activity or a null flag counts as S-mode off here, so the Smart Switch
        // row is left out.
        val settingItems = SettingsListFragment.getSettingsItems(getHomeActivity()?.isSmodeEnabled == true)
        adapter.updateData(settingItems)
    }
}
