/*
 * Shows a TabLayout and swaps a ParentalCategoriesFragment into the contentParental container,
 * using a filter chosen from the selected tab. The fragment itself is the tab listener, and only
 * selection events do any work. Back navigation leaves this screen by asking the host fragment to
 * show a new ParentalLockFragment.
 */
package com.brabetor.ltq.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.brabetor.ltq.fragment.BaseEpgFragment
import kotlinx.android.synthetic.main.fragment_parental_lock.*
import your.solutiontv.apk.R

class ParentalTabsFragment() : BaseEpgFragment(), TabLayout.OnTabSelectedListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parental_lock, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the first transaction, so later tab changes reach onTabSelected.
        tabLayout.addOnTabSelectedListener(this)
        // Loads the live categories at startup, since no tab-selected callback fires for the tab
        // that is already selected.
        childFragmentManager.beginTransaction().replace(
            R.id.contentParental, ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_LIVE)
        ).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Tab 0 shows the live categories, tab 1 the movie categories and any other position, or a null
     * tab, the series categories.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        when {
            tab?.position == 0 -> {
                // Each branch uses replace rather than add, so the container holds one categories
                // fragment at a time. Every switch builds a new instance, which means the earlier
                // tab's state is not kept.
                childFragmentManager.beginTransaction().replace(
                    R.id.contentParental,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_LIVE)
                ).commit()
            }
            tab?.position == 1 -> {
                childFragmentManager.beginTransaction().replace(
                    R.id.contentParental,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_MOVIES)
                ).commit()
            }
            else -> {
                childFragmentManager.beginTransaction().replace(
                    R.id.contentParental,
                    ParentalCategoriesFragment.newInstance(ParentalCategoriesFragment.FILTER_SERIES)
                ).commit()
            }
        }
    }

    /**
     * Leaving a tab needs no cleanup, because the next selection replaces its fragment.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tapping the tab that is already selected does nothing, so the current list is not reloaded.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Returns true even when getHostFragment is null and no screen is shown. The new
     * ParentalLockFragment rebuilds its buttons from the stored PIN.
     */
    override fun handleBackPressed(): Boolean {
        getHostFragment()?.showFragment(ParentalLockFragment())
        return true
    }
}
