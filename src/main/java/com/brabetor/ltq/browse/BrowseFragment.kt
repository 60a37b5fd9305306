/*
 * Runs a movie-or-series browsing screen inside a host fragment. It loads the category list from
 * ContentRepository into the host menu, then turns menu picks, search keywords and sort choices
 * into argument bundles. Those bundles either go to reloadWithArguments or to a new ItemsFragment.
 * The mediaType set by newInstance decides which repository calls are made, and sortOrder carries
 * the last sort choice into later category navigation. The category subscription lives in
 * disposable: each load replaces it, and onDestroyView ends it.
 */
package com.brabetor.ltq.browse

import android.os.Bundle
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import api.ContentRepository
import api.SortOrder
import app.model.Identifiable
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.ChangeImageTransform
import androidx.transition.TransitionSet
import com.brabetor.ltq.data.MovieType
import com.brabetor.ltq.fragment.HostFragment
import com.brabetor.ltq.dialog.SearchDialog
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import your.solutiontv.apk.R

class BrowseFragment : HostFragment() {

    /**
     * Set only in newInstance; it picks the title, the category stream and the search source, and
     * defaults to MOVIE.
     */
    private var mediaType: MovieType = MovieType.MOVIE
    /**
     * Last choice from the sort menu; every category navigation sends it under "order", so
     * switching category keeps the order.
     */
    private var sortOrder: SortOrder = SortOrder.NEW_ON_TOP
    private var disposable: Disposable? = null

    companion object {
        fun newInstance(type: MovieType): BrowseFragment {
            val fragment = BrowseFragment()
            fragment.mediaType = type
            val transition = TransitionSet().apply {
                addTransition(ChangeBounds())
                addTransition(ChangeTransform())
            }
            fragment.setSceneTransition(transition)
            fragment.setSharedTransition(ChangeImageTransform())
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(if (mediaType == MovieType.MOVIE) "MOVIES" else "SERIES")
        setBackIcon(R.drawable.ic_arrow_back, true)
        setRightIcon(R.drawable.ic_search, true)
        setSortIcon(R.drawable.ic_sort, true)
        loadCategories()
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        navigateToCategory(menu.id, position)
    }

    override fun onMenuFocused(menu: Identifiable, view: View?) {
    }

    override fun onSearchClick(view: View) {
        val searchDialog = SearchDialog.newInstance { keyword ->
            this.showKeywordResults(keyword)
        }
        searchDialog.setOnTextChange {
            // Suggestions are fetched only from three characters on: "ab" clears the header and
            // list, while "abc" asks the repository for at most 10 matching names of the current
            // type.
            if (it.length > 2) {
                searchDialog.setHeaderText("Suggested Titles based on your search $it")
                // Assumed to return synchronously, since the result is handed straight to the
                // dialog.
                val results = if (mediaType == MovieType.MOVIE) ContentRepository.searchMovieNames(it, 10) else ContentRepository.searchSeriesNames(it, 10)
                searchDialog.setSuggestions(results)
            } else {
                searchDialog.setHeaderText("")
                searchDialog.setSuggestions(ArrayList())
            }
        }
        searchDialog.show(fragmentManager!!, null)
    }

    override fun onSortClick(view: View) {
        val popupMenu = PopupMenu(ContextThemeWrapper(requireContext(), R.style.AppTheme_PopupMenu), view)
        popupMenu.inflate(R.menu.sort_menu)
        // Each known item stores the order and then reloads with it; returning false for any other
        // id leaves the click unhandled.
        popupMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.mnuSortNewAdded -> {
                    sortOrder = SortOrder.NEW_ON_TOP
                    navigateWithSortOrder(sortOrder)
                    return@setOnMenuItemClickListener true
                }
                R.id.mnuSortAZ -> {
                    sortOrder = SortOrder.A_TO_Z
                    navigateWithSortOrder(sortOrder)
                    return@setOnMenuItemClickListener true
                }
                R.id.mnuSortZA -> {
                    sortOrder = SortOrder.Z_TO_A
                    navigateWithSortOrder(sortOrder)
                    return@setOnMenuItemClickListener true
                }
                R.id.mnuSortDefault -> {
                    sortOrder = SortOrder.DEFAULT
                    navigateWithSortOrder(sortOrder)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
        popupMenu.show()
    }

    override fun onBackClick(view: View) {
        fragmentManager?.popBackStack()
    }

    private fun loadCategories() {
        // Ending the previous subscription first keeps a single category stream feeding
        // setMenuItems.
        disposable?.dispose()
        val flowable = if (mediaType == MovieType.MOVIE) ContentRepository.getMovieCategoriesFlow(false)
        else ContentRepository.getSeriesCategoriesFlow(false)
        // Errors are only printed by StackTraceLogger, and the menu keeps whatever items it last
        // had.
        disposable = flowable.subscribe({setMenuItems(it)}, StackTraceLogger)
    }

    // Reuses the items screen when it is already shown, otherwise opens a new one.
    private fun navigateToCategory(category: Int, selected: Int) {
        val fragment = getCurrentFragment()
        if (fragment is ItemsFragment) {
            val bundle = Bundle()
            bundle.putInt("category", category)
            // Position 0 leaves the key out, so "selected" exists only for positions above 0, e.g.
            // 3 is sent but 0 is not.
            if (selected > 0) {
                bundle.putInt("selected", selected)
            }
            bundle.putString("order", sortOrder.name)
            reloadWithArguments(bundle)
        } else {
            // Type, category and order go through newInstance; only the optional "selected"
            // travels in the bundle assigned afterwards.
            val next = ItemsFragment.newInstance(mediaType, category, sortOrder)
            val bundle = Bundle()
            if (selected > 0) {
                bundle.putInt("selected", selected)
            }
            next.arguments = bundle
            showFragment(next)
        }
    }

    private fun navigateWithSortOrder(sortOrder: SortOrder) {
        val bundle = Bundle()
        // Carries only the order, with no category or keyword.
        bundle.putString("order", sortOrder.name)
        reloadWithArguments(bundle)
    }

    private fun showKeywordResults(keyword: String){
        val bundle = Bundle()
        // Carries only the keyword; the sort order is not included.
        bundle.putString("keyword", keyword)
        reloadWithArguments(bundle)
    }

    /**
     * Shared error consumer for the category subscription.
     */
    private object StackTraceLogger : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Disposed before the view goes away so setMenuItems is never called on a destroyed view.
        disposable?.dispose()
        super.onDestroyView()
    }
}
