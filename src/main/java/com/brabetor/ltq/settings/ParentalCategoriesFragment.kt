/*
 * Lists live, movie or series categories, chosen by the filter given to newInstance, with locked
 * categories marked by a lock icon. Loading subscribes to a ContentRepository flow with locked
 * categories included, and each emitted list replaces the adapter's data. Each row is bound by
 * ItemBinder, which sets the title, the lock icon through LockIconBinder, and a long-press handler
 * through ItemLongClickListener that toggles the category's lock. Errors from the flow are sent to
 * ErrorLogger, which only prints the stack trace.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ContentRepository
import app.model.Category
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R

class ParentalCategoriesFragment : Fragment() {

    /**
     * Set only by newInstance; a fragment recreated by the system gets FILTER_LIVE again.
     */
    private var currentFilter: Int = FILTER_LIVE
    /**
     * Built once per fragment instance on first use and reused by every view it creates; each row
     * uses the parental_category_item layout and is bound by ItemBinder.
     */
    private val adapter by lazy { SlimAdapter.create().apply { register(R.layout.parental_category_item, ItemBinder) } }

    companion object {
        /**
         * These filter codes are compared in loadCategories; any value other than 1 or 2 falls
         * back to live categories.
         */
        val FILTER_LIVE = 0
        var FILTER_MOVIES = 1
        val FILTER_SERIES = 2

        /**
         * FILTER_LIVE lists the live, FILTER_MOVIES the movie and FILTER_SERIES the series categories.
         */
        fun newInstance(filter: Int) = ParentalCategoriesFragment().apply { currentFilter = filter }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parental_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager and adapter are attached before loading, so the first emission has a
        // list to fill.
        requireView().findViewById<RecyclerView>(ViewIds.categoriesRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.categoriesRecycler).adapter = adapter
        loadCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Chooses the flow by filter: 1 gives movie categories, 2 gives series categories, and
     * anything else gives live categories. hideLocked is false, so locked categories are listed
     * and can be unlocked here. Each emitted list replaces the adapter's contents through
     * updateData.
     */
    private fun loadCategories(){
        (if (currentFilter == FILTER_MOVIES) ContentRepository.getMovieCategoriesFlow(hideLocked = false) else if (currentFilter == FILTER_SERIES) ContentRepository.getSeriesCategoriesFlow(hideLocked = false) else ContentRepository.getLiveCategoriesFlow(hideLocked = false))
                .subscribe({ adapter.updateData(it) },ErrorLogger)
    }

    /**
     * A stateless object shared by every row; the per-row state lives in the helper objects it
     * creates for each bind.
     */
    private object ItemBinder : net.idik.lib.slimadapter.SlimInjector<Category> {
        override fun onInject(category: Category, holder: IViewInjector<IViewInjector<*>>) {
            holder.text(R.id.txtTitle, category.readCategoryName())
            // The category is captured at bind time, so the icon shows that category's lock state
            // as it was when the row was bound.
            holder.with(R.id.imgIcon, LockIconBinder(category))
            // The long-click handler is attached to the row's root view id, so a long press
            // anywhere on the row toggles the lock.
            holder.longClicked(R.id.parental_category_item, ItemLongClickListener(category))
        }
    }

    private class LockIconBinder(private val category: Category) : IViewInjector.Action<ImageView> {
        override fun action(view: ImageView) {
            updateLockIcon(view)
        }
        fun updateLockIcon(view: ImageView) {
            // A locked category shows the lock drawable; an unlocked one hides the icon as gone,
            // so it takes no space.
            if(category.locked){
                // The icon is made visible again because a recycled row may have hidden it for an
                // unlocked category.
                view.visible()
                view.setImageResource(R.drawable.ic_lock_black_24dp)
            }else{
                view.gone()
            }
        }
    }

    private class ItemLongClickListener(private val category: Category) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            // Nothing here rebinds the row, so the icon reflects the new state only after the row
            // is bound again, for example when the flow emits an updated list.
            ContentRepository.toggleCategoryLock(category)
            // Returning true consumes the long press, so no plain click follows it.
            return true
        }
    }

}

/**
 * Prints the stack trace and does nothing else, so the list keeps whatever data it last showed.
 */
private object ErrorLogger : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
