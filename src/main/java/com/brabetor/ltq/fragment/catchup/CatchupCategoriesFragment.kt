/*
 * Hosts the catchup screen: a menu of live categories under a CATCHUP title, with a content pane
 * showing the chosen category's channels. onViewCreated sets the title and back icon, then
 * subscribes to the repository's category flow. Each emission replaces the menu. Choosing a menu
 * entry either reloads the channels pane already shown with new arguments or opens a new one. The
 * single subscription is disposed before resubscribing and when the view is destroyed.
 */
package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.View
import api.ContentRepository
import app.model.Identifiable
import com.brabetor.ltq.fragment.HostFragment
import your.solutiontv.apk.R

class CatchupCategoriesFragment : HostFragment() {

    /**
     * At most one subscription is held at a time, so updates never reach a destroyed view.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null

    private fun loadCategories() {
        val categoriesFlow = ContentRepository.getLiveCategoriesFlow(false)

        // Dropping the earlier subscription keeps two flows from both writing the menu.
        disposable?.dispose()

        val selectedCategory = arguments?.getLong("category", -1L) ?: -1L

        // Every emission replaces the whole menu, and errors are only printed.
        disposable = categoriesFlow
            .subscribe({
            setMenuItems(it)
            }, CategoryErrorLogger())
    }

    override fun onDestroyView() {
        this.disposable?.dispose()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle("CATCHUP")

        setBackIcon(R.drawable.ic_arrow_back, true)

        loadCategories()
    }

    override fun onBackClick(view: View) {
        // Back leaves the whole catchup screen rather than stepping back inside the pane.
        fragmentManager?.popBackStack()
    }

    private fun selectCategory(categoryId: Long, selected: Int) {
        val currentFragment = getCurrentFragment()

        // A channels pane that is already shown is reused and gets the new category through its
        // arguments, so the pane is not stacked again.
        if (currentFragment is CatchupChannelsFragment) {
            reloadWithArguments(Bundle().apply {
                putLong("category", categoryId)
                putInt("selected", selected)
            })
        } else {

            val fragment = CatchupChannelsFragment.newInstance(categoryId).apply {
                setArguments(Bundle().apply {
                    putInt("selected", selected)
                })
            }

            showFragment(fragment)
        }
    }


    private class CategoryErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onMenuFocused(menu: Identifiable, view: View?) {
        // no op
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        // The menu id is taken as the category id, widened to Long.
        selectCategory(menu.id.toLong(), position)
    }

    override fun onActionClicked(view: View) {
        // no op
    }

    override fun onOptionsClicked(view: View) {
        // no op
    }

}
