package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.View
import api.ContentRepository
import app.model.Identifiable
import com.brabetor.ltq.fragment.HostActivity
import your.solutiontv.apk.R

class CatchupCategoriesFragment : HostActivity() {

    private var disposable: e.b.v.b_2? = null

    private fun loadCategories() {
        val categoriesFlow = ContentRepository.getLiveCategoriesFlow(false)

        // Disposes any earlier subscription so two category streams never update the menu at once.
        disposable?.i()

        // Defaults to -1 when there are no arguments or no stored category.
        val selectedCategory = k()?.getLong("category", -1L) ?: -1L

        disposable = categoriesFlow
            .a({
            setMenuItems(it)
            }, CategoryErrorLogger())
    }

    override fun R() {
        // Stops the categories subscription before the view goes away so no menu update reaches a
        // dead view.
        this.disposable?.i()

        super.R()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHeaderTitle("CATCHUP")

        setHeaderIcon(R.drawable.ic_arrow_back, true)

        loadCategories()
    }

    override fun onBackClicked(view: View) {
        r()?.d()
    }

    private fun selectCategory(categoryId: Long, selected: Int) {
        val currentFragment = getCurrentFragment()

        // Reuses the open channels list by passing new arguments instead of stacking another
        // fragment.
        if (currentFragment is CatchupChannelsFragment) {
            updateCurrentFragment(Bundle().apply {
                putLong("category", categoryId)
                putInt("selected", selected)
            })
        } else {

            val fragment = CatchupChannelsFragment.newInstance(categoryId).apply {
                m(Bundle().apply {
                    putInt("selected", selected)
                })
            }

            showContent(fragment)
        }
    }


    private class CategoryErrorLogger : e.b.x.d_2<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onMenuFocused(menu: Identifiable, view: View?) {
        // no op
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        // Identifiable ids are widened to Long to match the category argument.
        selectCategory(menu.id.toLong(), position)
    }

    override fun onActionClicked(view: View) {
        // no op
    }

    override fun onOptionsClicked(view: View) {
        // no op
    }

}
