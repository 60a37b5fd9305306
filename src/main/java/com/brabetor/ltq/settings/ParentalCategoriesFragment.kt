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
import com.brabetor.ltq.data.makeGone
import com.brabetor.ltq.data.makeVisible
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

class ParentalCategoriesFragment : Fragment() {

    /**
     * Set only by newInstance; a fragment recreated by the system gets FILTER_ALL again.
     */
    private var currentFilter: Int = FILTER_ALL
    private val adapter by lazy { SlimAdapter.e().apply { a(R.layout.parental_category_item, ItemBinder) } }

    companion object {
        val FILTER_ALL = 0
        /**
         * This is a var, so reassigning it changes which filter selects the movie list for every
         * instance.
         */
        var FILTER_LOCKED = 1

        /**
         * Any filter other than FILTER_LOCKED behaves like FILTER_ALL.
         */
        fun newInstance(filter: Int) = ParentalCategoriesFragment().apply { currentFilter = filter }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parental_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(ViewIds.categoriesRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.categoriesRecycler).adapter = adapter
        loadCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadCategories(){
        (if (currentFilter == FILTER_LOCKED) ContentRepository.getMovieCategoriesFlow(useAdditional = false) else ContentRepository.getLiveCategoriesFlow(changeReq = false))
                .a({ adapter.a(it) },ErrorLogger)
    }

    /**
     * Stateless binder shared by all rows; per-row state lives in the listener objects built for
     * each category.
     */
    private object ItemBinder : i.a.a.a.c_2<Category> {
        override fun a(category: Category, holder: i.a.a.a.g.b_2<i.a.a.a.g.b_2<*>>) {
            holder.a(R.id.txtTitle, category.readCategoryName())
            // Hidden categories show the lock icon; others have the icon removed from layout.
            holder.a(R.id.imgIcon, LockIconBinder(category))
            holder.a(R.id.parental_category_item, ItemLongClickListener(category))
        }
    }

    private class LockIconBinder(private val category: Category) : i.a.a.a.g.b_2.a<ImageView> {
        override fun a(view: ImageView) {
            updateLockIcon(view)
        }
        fun updateLockIcon(view: ImageView) {
            if(category.checkHidden()){
                view.makeVisible()
                view.setImageResource(R.drawable.ic_lock_black_24dp)
            }else{
                view.makeGone()
            }
        }
    }

    private class ItemLongClickListener(private val category: Category) : View.OnLongClickListener {
        /**
         * Returning true consumes the long press; the icon is not redrawn here, so it changes only
         * when the row is rebound.
         */
        override fun onLongClick(v: View?): Boolean {
            ContentRepository.toggleCategoryLock(category)
            return true
        }
    }

}

private object ErrorLogger : e.b.x.d_2<Throwable> {
    override fun accept(error: Throwable) {
        error.printStackTrace()
    }
}
