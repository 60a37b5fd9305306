/*
 * Hosts a catchup menu of up to seven archive days for one channel, with a content pane showing
 * the chosen day's programs. The channel's streamId comes from the "stream" argument, and the
 * channel itself is looked up once from the repository. loadDays builds one menu entry per day
 * back from the current time and selects the first entry. Choosing a day either reloads a programs
 * pane already shown or opens a new one.
 */
package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.View
import api.ContentRepository
import app.model.Identifiable
import app.model.Channel
import app.epg.currentTimeMillis
import app.epg.formatDate
import com.brabetor.ltq.fragment.HostFragment
import com.brabetor.ltq.model.MenuEntry
import java.util.concurrent.TimeUnit
import your.solutiontv.apk.R

class CatchupDaysFragment : HostFragment() {

    /**
     * Must be set before stream is first read, because that lookup runs only once.
     */
    private var streamId: Int = -1

    /**
     * Read first in loadDays; a null channel gives zero days and an empty menu.
     */
    private val stream: Channel? by lazy {
        ContentRepository.getMovieByStreamId(streamId)
    }

    private fun loadDays() {
        // Offer at most seven days of archive
        val maxDays = Math.min(stream?.tvArchiveDuration ?: 0, 7)

        val days = ArrayList<MenuEntry>()

        // For maxDays 3 the loop makes ids 0, 1 and 2, dated now, one day ago and two days ago, so
        // the newest day comes first and each id counts days back from today.
        for (day in maxDays downTo 1) {
            val timeMillis = currentTimeMillis()
                .minus(TimeUnit.DAYS.toMillis(((maxDays - day)).toLong()))


            // The label is the date formatted with the pattern EEE, dd-MM-yyyy.
            days.add(MenuEntry(maxDays - day, timeMillis.formatDate("EEE, dd-MM-yyyy"), 0))
        }

        setMenuItems(days)

        selectMenuItem(0)
    }

    private fun openPrograms(stream: Int, day: Int) {
        val currentFragment = getCurrentFragment()

        // A programs pane already shown is reused with new stream and day arguments instead of
        // being stacked again.
        if (currentFragment is CatchupProgramsFragment) {
            reloadWithArguments(Bundle().apply {
                putInt("stream", stream)
                putInt("day", day)
            })
        } else {

            val fragment = CatchupProgramsFragment.newInstance(stream, day)

            showFragment(fragment)
        }

    }

    override fun onBackClick(view: View) {
        // Back leaves the whole days screen.
        fragmentManager?.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // kept in the arguments, so a fragment the system recreates still knows its channel
        streamId = arguments?.getInt("stream", streamId) ?: streamId

        setTitle("CATCHUP")

        setBackIcon(R.drawable.ic_arrow_back, true)

        loadDays()

    }

    override fun onMenuFocused(menu: Identifiable, view: View?) {
        // no op
    }

    override fun onMenuSelected(menu: Identifiable, position: Int) {
        // The menu id is the day offset from loadDays, where 0 means today.
        openPrograms(streamId, menu.id)
    }

    override fun onActionClicked(view: View) {
        // no op
    }

    override fun onOptionsClicked(view: View) {
        // no op
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        fun newInstance(streamId: Int): CatchupDaysFragment {
            return CatchupDaysFragment().apply {
                this.streamId = streamId
                arguments = Bundle().apply { putInt("stream", streamId) }
            }
        }
    }
}
