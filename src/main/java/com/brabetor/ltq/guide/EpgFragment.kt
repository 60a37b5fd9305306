/*
 * Hosts the TV guide. On view creation it sets the title and icons, shows a TvGuideFragment for
 * category -1, and subscribes to the live categories, filling the menu and selecting its first
 * entry. Picking a category or a search keyword reloads the host with a "category" or "keyword"
 * argument. The timeline popup saves whether all channels or only those with EPG are shown, then
 * shows the guide again for the current category. The categories subscription is held in
 * loadDisposable, so a new load replaces it and view destruction ends it.
 */
package com.brabetor.ltq.guide

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.view.ContextThemeWrapper
import com.brabetor.epg.EPGViewer
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.apps.MainMenuFragment
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.dialog.SearchDialog
import com.brabetor.ltq.fragment.HostFragment
import api.ContentRepository
import app.model.Identifiable
import your.solutiontv.apk.R

class EpgFragment : HostFragment() {

    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }
    private var loadDisposable: io.reactivex.disposables.Disposable? = null

    /**
     * The search dialog calls this with the submitted text, and the host reloads with it under
     * "keyword".
     */
    private fun openSearch(keyword: String) {
        val bundle = Bundle()
        bundle.putString("keyword", keyword)
        reloadWithArguments(bundle)
    }

    private fun loadGuide() {
        // Disposing first stops a repeated call from leaving two subscriptions that both set the
        // menu.
        loadDisposable?.dispose()
        loadDisposable = ContentRepository.getLiveCategoriesFlow(false).subscribe({
            setMenuItems(it)
            // Every emission of the flow replaces the menu items and selects the first one again;
            // errors are only printed.
            selectMenuItem(0, true)
        }, {
            it.printStackTrace()
        })
    }

    override fun onBackClick(view: View) {
        // Back opens the main menu with menu = 1 rather than leaving through the back stack.
        val menuFragment = MainMenuFragment()
        menuFragment.arguments = Bundle().apply { putInt("menu", 1) }
        getHomeActivity()?.showFragment(menuFragment)
    }

    override fun onSearchClick(view: View) {
        val dialog = SearchDialog.newInstance { openSearch(it) }
        dialog.setOnTextChange {
            // Suggestions start at three characters and are capped at 10 names; shorter text
            // clears both the header and the list.
            if (it.length > 2) {
                dialog.setHeaderText("Suggested Titles based on your search $it ")
                dialog.setSuggestions(ContentRepository.searchLiveNames(it, 10L))
            } else
            {
                dialog.setHeaderText("")
                dialog.setSuggestions(arrayListOf())
            }
        }
        dialog.show(childFragmentManager, null)
    }

    override fun onChannelMenuClicked(menu: Identifiable, view: View?) {

    }

    override fun showPopupMenu(view: View) {
        val themedContext = ContextThemeWrapper(context, R.style.AppTheme_PopupMenu)
        val popup = PopupMenu(themedContext, view)
        popup.inflate(R.menu.timeline_menu)
        popup.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                // Both entries save the choice, then rebuild the guide for the current category
                // unless its id is -1000; the checked marks are set from that saved value the next
                // time the popup opens.
                R.id.mnuTLAll -> {
                    PreferenceStore(context).run {
                        setShowAllChannels(true)
                    }
                    if (currentCategoryId() != -1000)
                    showFragment(TvGuideFragment.newInstance(currentCategoryId()))
                    true
                }
                R.id.mnuTLOnlyWithEPG -> {
                    PreferenceStore(context).run {
                        setShowAllChannels(false)
                    }
                    if (currentCategoryId() != -1000)
                    showFragment(TvGuideFragment.newInstance(currentCategoryId()))
                    true
                }
                else -> false
            }
        }
        // Index 0 gets the stored show-all value and index 1 its opposite, so exactly one of the
        // two is checked.
        popup.menu.getItem(0).isChecked = PreferenceStore(context).getShowAllChannels()
        popup.menu.getItem(1).isChecked = !PreferenceStore(context).getShowAllChannels()
        popup.show()
    }

    override fun handleBackPressed(): Boolean {
        // The parent's result is returned unchanged; clearing focus from a focused EPGViewer does
        // not count as handling the press.
        val handled = super.handleBackPressed()
        if ((findCachedView(ViewIds.epgViewer) as EPGViewer).isFocused) {
            (findCachedView(ViewIds.epgViewer) as EPGViewer).clearFocus()
        }
        return handled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle("TV Guide")
        setBackIcon(R.drawable.ic_arrow_back, true)
        setRightIcon(R.drawable.ic_search, true)
        setThirdButtonIcon(R.drawable.ic_timeline, true)
        // The guide is shown for category -1 before the category list has loaded.
        showFragment(TvGuideFragment.newInstance(-1))
        loadGuide()
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        val args = Bundle()
        args.putInt("category", menu.id)
        reloadWithArguments(args)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The categories load touches the menu; onViewCreated starts it again.
        loadDisposable?.dispose()
        clearViewCache()
    }

    private var viewCache: HashMap<Int, android.view.View?>? = null

    /**
     * This uses the same scheme as the other fragments: the map is created lazily, nothing is
     * stored while the root view is null, and an id whose lookup found nothing is searched again
     * on every call.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, android.view.View?>().also { viewCache = it }

        // Return cached view if present
        cache[id]?.let { return it }

        // Otherwise, get the root view
        val root = view ?: return null  // if view is null, return null

        // Find the requested view by id and cache it
        val viewById = root.findViewById<View>(id)
        cache[id] = viewById

        return viewById
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
