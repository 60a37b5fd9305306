/*
 * Hosts the app's main menu. It fills the host's list with twelve entries keyed by fixed integer
 * ids, adds power, update, VPN and multi-screen toolbar buttons, and sends a selected or focused
 * entry to a matching fragment. The playlist, multi-screen, menu selection and menu focus handlers
 * share two checks read from the home activity and the user, and either one blocks the action: an
 * active screen count above zero, or an account status of "Expired". The toolbar buttons open
 * small popup menus whose clicks are passed on to HomeActivity, and the HomeActivity methods do
 * the actual work.
 */
package com.brabetor.ltq.apps

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.activity.HomeActivity
import com.brabetor.ltq.activity.MultiScreenPlayerAcivity
import com.brabetor.ltq.browse.BrowseFragment
import com.brabetor.ltq.data.MovieType
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.dialog.PlaylistDialogFragment
import com.brabetor.ltq.fragment.ErrorFragment
import com.brabetor.ltq.fragment.HostFragment
import com.brabetor.ltq.fragment.catchup.CatchupCategoriesFragment
import com.brabetor.ltq.fragment.catchup.CatchupChannelsFragment
import com.brabetor.ltq.fragment.HelpFragment
import com.brabetor.ltq.guide.EpgFragment
import com.brabetor.ltq.guide.TvGuideFragment
import com.brabetor.ltq.model.MenuEntry
import com.brabetor.ltq.settings.SettingsFragment
import com.brabetor.ltq.settings.SettingsListFragment
import com.brabetor.ltq.view.ContextPopupMenu
import app.model.Identifiable
import your.solutiontv.apk.R

class MainMenuFragment : HostFragment() {

    /**
     * Menu ids matched in onMenuSelected and onMenuFocused, so each value must stay distinct. They
     * are not numbered in declaration order: sportsScheduleId is 10011 and downloadsId is 10012.
     */
    val homeId: Int = 10001
    val tvGuideId: Int = 10002
    val sportsScheduleId = 10011
    val recordingsId: Int = 10003
    val catchupId = 10004
    val moviesId: Int = 10005
    val seriesId: Int = 10006
    val appStoreId: Int = 10007
    val accountId: Int = 10008
    val settingsId: Int = 10009
    val helpId: Int = 10010
    val downloadsId : Int = 10012
    /**
     * Lazy, so the context is read only on first use, after the fragment is attached.
     */
    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    /**
     * Built lazily because getString needs an attached context.
     */
    val menus: ArrayList<Identifiable> by lazy {
          // List order is the on-screen order handed to setMenuItems. The store label is built
          // from the app name, so an app named X shows "X App Store".
          arrayListOf<Identifiable>(
              MenuEntry(homeId, "Home"),
              MenuEntry(tvGuideId, "TV Guide"),
              MenuEntry(sportsScheduleId, "Sports Schedule"),
              MenuEntry(recordingsId, "Recordings"),
              MenuEntry(catchupId, "Catchup TV"),
              MenuEntry(moviesId, "Movies on Demand"),
              MenuEntry(seriesId, "Series on Demand"),
              MenuEntry(downloadsId,"Movies & Series Download"),
              MenuEntry(appStoreId, "%s App Store".format(getString(R.string.app_name))),
              MenuEntry(accountId, "My Account"),
              MenuEntry(settingsId, "My Settings"),
              MenuEntry(helpId, "Help")
          )

    }

    override fun onUpdateClicked(view: View) {
        // The themed wrapper gives the popup the AppTheme_PopupMenu style. The item ids 1 and 2
        // added below are the values the listener switches on.
        val wrapper = ContextThemeWrapper(context, R.style.AppTheme_PopupMenu)
        val menu = PopupMenu(wrapper, view)
        menu.menu.add(0, 1, 0, "Update Playlist")
        menu.menu.add(0, 2, 0, "Update EPG")
        // Returning true marks a click as handled; any other item id returns false.
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> {
                    (activity as HomeActivity).updatePlaylist(true)
                    true
                }
                2 -> {
                    (activity as HomeActivity).updateEpg(true)
                    true
                }
                else -> false
            }
        }

        menu.show()


    }

    override fun onPowerClicked(view: View) {
        val menu = ContextPopupMenu(context, view)
        menu.menu.add(0, 1, 0, "Logout")
        menu.menu.add(0, 2, 0, "Exit")
        // The safe calls skip logout or exit when getHomeActivity returns null.
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                1 -> {
                    getHomeActivity()?.logout()
                    true
                }
                2 -> {
                    getHomeActivity()?.exitApp()
                    true
                }
                else -> false
            }
        }
        menu.show()
    }

    override fun onPlaylistClicked(view: View) {
        // The elvis operator binds before the comparison, so a null activity counts as zero
        // screens. Any active screen or an expired account makes the click do nothing.
        if (getHomeActivity()?.activeScreenCount() ?: 0 > 0 || getUser().getStatus() == "Expired") {
            return
        }
        // When both VPN credentials are non-blank, the playlist loads directly. Otherwise the
        // playlist dialog is shown in the child fragment manager.
        if (!prefs.getVpnUser().isBlank() && !prefs.getVpnPassword().isBlank()) {
            getHomeActivity()?.loadPlaylist()
        } else {
            PlaylistDialogFragment().show(childFragmentManager, null)
        }
    }

    override fun onMultiScreenClicked(view: View) {
        if (getHomeActivity()?.activeScreenCount() ?: 0 > 0 || getUser().getStatus() == "Expired") {
            return
        }
        val menu = ContextPopupMenu(context, view)
        // The listener ignores item ids and parses the title, so titles must stay numeric.
        // Choosing "4" starts MultiScreenPlayerAcivity with numOfScreens = 4.
        menu.menu.add(0, 1, 1, "2")
        menu.menu.add(0, 2, 2, "4")
        menu.menu.add(0, 3, 3, "6")
        menu.setOnMenuItemClickListener {
            val intent = Intent(context, MultiScreenPlayerAcivity::class.java)
            intent.putExtra("numOfScreens", it.title.toString().toInt())
            startActivity(intent)
            true
        }
        menu.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addPowerButton(R.drawable.ic_power, true)
        addUpdateButton(R.drawable.ic_update, true)
        addVpnButton(R.drawable.ic_vpn, true)
        addMultiScreenButton(R.drawable.ic_multiscreen, true)
        // Reading menus here runs its lazy build, which needs the attached context for getString.
        setMenuItems(menus)

    }

    /**
     * The status argument is unused. The btn3 tint reflects only isVpnConnected: green when it
     * returns true, white when it returns false or the activity is null.
     */
    override fun updateStatus(status: String) {
        if (getHomeActivity()?.isVpnConnected() == true) {
            requireView().findViewById<ImageView>(ViewIds.btn3).setColorFilter(Color.GREEN)
        } else {
            requireView().findViewById<ImageView>(ViewIds.btn3).setColorFilter(Color.WHITE)
        }
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        // Downloads skips both checks below, so it opens even with active screens or an expired
        // account.
        if (menu.id != downloadsId) {
            if (getHomeActivity()?.activeScreenCount() ?: 0 > 0) {
                // Each error text falls back to a fixed default when the activity or its value is
                // null.
                val title = getHomeActivity()?.getErrorTitle() ?: "Error Occured"
                val message = getHomeActivity()?.getErrorMessage()
                    ?: "An Unspecified error occured. Please try again or contact us"
                showFragment(ErrorFragment.newInstance(title, message))
                return
            }
            if (getUser().getStatus() == "Expired") {
                showFragment(
                    ErrorFragment.newInstance(
                        "Account Expired",
                        "Your account is expired. Please contact your service provider to renew"
                    )
                )
                return
            }
        }
        // Selection uses showFragment; an id without a branch is ignored.
        when (menu.id) {
            homeId -> {
                showFragment(RecordingsFragment())
            }
            tvGuideId -> {
                showFragment(TvGuideFragment())
            }
            sportsScheduleId -> {
                showFragment(SportsScheduleFragment())
            }
            catchupId -> {
                showFragment(CatchupChannelsFragment())
            }
            moviesId -> {
                showFragment(BrowseFragment.newInstance(MovieType.MOVIE))

            }
            seriesId -> {
                showFragment(BrowseFragment.newInstance(MovieType.SERIES))
            }
            recordingsId -> {
                showFragment(RecordingsListFragment())
            }
            appStoreId -> {
                showFragment(AppsFragment())
            }
            accountId -> {
                showFragment(AccountFragment())
            }
            settingsId -> {
                showFragment(SettingsFragment())
            }
            helpId -> {
                showFragment(HelpFragment())
            }

            downloadsId -> {
                showFragment(DownloadsFragment())
            }
        }
    }

    override fun onMenuFocused(menu: Identifiable, view: View?) {
        // Uses the same screen-count and expiry checks as the click handlers, but returns silently
        // instead of showing an error.
        if (getHomeActivity()?.activeScreenCount() ?: 0 > 0 || getUser().getStatus() == "Expired") {
            return
        }
        // Focus opens content, through openFragment, for only five entries. The settings list is
        // created with argument 1.
        when (menu.id) {
            moviesId -> {
                openFragment(BrowseFragment.newInstance(MovieType.MOVIE))
            }
            seriesId -> {
                openFragment(BrowseFragment.newInstance(MovieType.SERIES))
            }
            settingsId -> {
                openFragment(SettingsListFragment.newInstance(1))
            }
            catchupId -> {
                openFragment(CatchupCategoriesFragment())
            }
            tvGuideId -> {
                openFragment(EpgFragment())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
