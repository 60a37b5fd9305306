/*
 * Hosts the settings menu: on view creation it builds the entry list, selects the entry named by
 * the selected_menu argument, and opens the matching settings screen through onMenuSelected. The
 * companion builds the shared entry list and the argument bundle that SettingsFragment uses to
 * open this screen.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.View
import app.model.Identifiable
import com.brabetor.ltq.fragment.HostFragment
import com.brabetor.ltq.model.MenuEntry
import your.solutiontv.apk.R

class SettingsListFragment : HostFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBackIcon(R.drawable.ic_arrow_back, true)
        // With no arguments the entry with id 1 is chosen; with a bundle that lacks the key,
        // getInt returns 0, which matches no entry.
        val selectedMenu = arguments?.getInt("selected_menu") ?: 1
        setTitle("SETTINGS")
        // Here a missing home activity counts as S-mode on, so the Smart Switch row is included.
        val settingItems = getSettingsItems(getHomeActivity()?.isSmodeEnabled ?: true)
        // The lookup is by id because list order differs from id order. With S-mode on, id 3 sits
        // at position 5, after 1, 10, 2, 11 and 12; without it, id 3 is at position 4. If nothing
        // matches, the result is -1.
        val selectedPosition = settingItems.indexOfFirst { it.id == selectedMenu }
        setMenuItems(settingItems)
        selectMenuItem(selectedPosition, true)
    }

    /**
     * Status is passed on only when the current child is the VPN status fragment; otherwise it is
     * dropped.
     */
    override fun updateStatus(status: String) {
        (getCurrentFragment() as? VpnStatusFragment)?.showVpnStatus(status)
    }

    override fun onBackClick(view: View) {
        fragmentManager?.popBackStack()
    }

    override fun onListFocused(view: View) {
    }

    override fun onListUnfocused(view: View) {
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        // Each id opens one screen; ids outside 1 to 12 open nothing.
        when (menu.id) {
            1 -> openFragment(GeneralSettingsFragment())
            2 -> openFragment(ParentalLockFragment())
            3 -> openFragment(RecordingPathFragment())
            4 -> openFragment(StreamFormatFragment())
            5 -> openFragment(TimeFormatFragment())
            6 -> openFragment(EpgTimelineFragment())
            7 -> openFragment(PlayerSelectionFragment())
            8 -> openFragment(PlayerSettingsFragment())
            9 -> openFragment(AutomationFragment())
            10-> openFragment(VpnStatusFragment())
            11 -> openFragment(UiModeFragment())
            12 -> openFragment(ThemeSelectorFragment())
        }
    }

    override fun onMenuFocused(
        menu: Identifiable,
        view: View?
    ) {
    }

    companion object {

    fun getSettingsItems(isSMode:Boolean): List<MenuEntry>{
            val items = ArrayList<MenuEntry>()
            items.add(MenuEntry(1, "General Settings", R.drawable.ic_settings))
            items.add(MenuEntry(2, "Parental Control", R.drawable.ic_lock))
            items.add(MenuEntry(11, "UI Mode", R.drawable.ic_style))
            items.add(MenuEntry(12, "Themes", R.drawable.ic_style))

            items.add(MenuEntry(3, "Recording Path", R.drawable.ic_folder))
            items.add(MenuEntry(4, "Stream Format", R.drawable.ic_stream_format))
            items.add(MenuEntry(5, "Time Format", R.drawable.ic_access_time_black_24dp))
            items.add(MenuEntry(6, "EPG Timeline", R.drawable.ic_timeline))
            items.add(MenuEntry(7, "Select Player", R.drawable.ic_player_selection))
            items.add(MenuEntry(8, "Select Decoder", R.drawable.ic_settings))
            items.add(MenuEntry(9, "Automation", R.drawable.ic_automation))

            if (isSMode)
                 // Inserting at index 1 places Smart Switch right after General Settings and moves
                 // every later entry down one position.
                 items.add(1, MenuEntry(10, "Smart Switch", R.drawable.ic_vpn))
            return items
        }

        fun newInstance(selectedMenu:Int): SettingsListFragment{
            val fragment = SettingsListFragment()
            val args = Bundle()
            args.putInt("selected_menu", selectedMenu)
            fragment.arguments = args
            return fragment
        }
    }
}
