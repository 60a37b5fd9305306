package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.brabetor.ltq.fragment2.BaseEpgFragment
import kotlinx.android.synthetic.main.fragment_parental_lock.*
import your.solutiontv.apk.R

/**
 * Tab host for parental settings; every tab swaps a ParentalCategoriesFragment into the same
 * container, so only one list is shown at a time.
 */
class ParentalTabsFragment() : BaseEpgFragment(), TabLayout.d {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_parental_lock, container, false)
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout.a(this)
        val id = R.id.contentParental
        // Loads the unfiltered list at startup, since no tab-selected callback fires for the tab
        // that is already selected.
        childFragmentManager.a().a(
            id, ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_ALL)
        ).a()
    }

    override fun R() {
        super.R()
    }

    /**
     * Tab 0 shows all categories and tab 1 only the locked ones; any other position, or a null
     * tab, falls back to all.
     */
    override fun c(tab: TabLayout.g?) {
        when {
            tab?.c() == 0 -> {
                val id = R.id.contentParental
                childFragmentManager.a().a(
                    id,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_ALL)
                ).a()
            }
            tab?.c() == 1 -> {
                val id = R.id.contentParental
                childFragmentManager.a().a(
                    id,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_LOCKED)
                ).a()
            }
            else -> {
                val id = R.id.contentParental
                childFragmentManager.a().a(
                    id,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_ALL)
                ).a()
            }
        }
    }

    override fun a(tab: TabLayout.g?) {
    }

    override fun b(tab: TabLayout.g?) {
    }

    /**
     * Going back lands on ParentalLockFragment instead of the previous screen; returning true
     * reports the event as handled.
     */
    override fun isContentAvailable(): Boolean {
        getHostActivity()?.showFragment(ParentalLockFragment())
        return true
    }
}
