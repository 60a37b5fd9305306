/*
 * Loads one channel's guide entries for a single day and shows them in a list, where tapping a
 * programme that has ended opens it for playback. newInstance puts the stream id and day into the
 * arguments. onViewCreated attaches the adapter and then passes the arguments to readArguments,
 * which stores them and calls loadPrograms. loadPrograms resolves the channel, replaces any
 * earlier guide subscription and pushes each emitted result into the adapter. The channel set
 * there is what play later reads, and the subscription is disposed both on reload and when the
 * view is destroyed.
 */
package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import api.ContentRepository
import app.epg.AppSettings
import app.epg.currentTimeMillis
import app.epg.formatDate
import app.model.Channel
import app.model.EpgEntry
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.data.open
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.view.CenterLinearLayoutManager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_catchup_programs.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.joda.time.LocalDate
import your.solutiontv.apk.R

/**
 * The stored programmes of one channel on one day ("day" days before today); choosing one that
 * has ended plays it from the channel's archive through its timeshift URL.
 */
class CatchupProgramsFragment : BaseEpgFragment() {

    /**
     * readArguments keeps -1 and 0 when the Bundle lacks the key.
     */
    private var streamId: Int = -1
    /**
     * Days back from today, as used by minusDays: 0 is today and 1 is yesterday.
     */
    private var day: Int = 0
    /**
     * Set by loadPrograms; play does nothing while this is null.
     */
    private var channel: Channel? = null
    /**
     * The live guide subscription, disposed before each reload and in onDestroyView.
     */
    private var disposable: Disposable? = null

    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    /**
     * Read once, on first use: a stored 12 picks the 12-hour pattern and any other value picks
     * 24-hour, so a later change of the setting does not reach rows of this fragment.
     */
    private val timeFormat by lazy {
        if (prefs.getTimeFormat() == 12) "hh:mm a" else "HH:mm"
    }

    /**
     * One injector binds every programme_item row: it shows the start-stop range, the title and a
     * "WATCH" label for ended programmes only, and routes clicks to play, which checks the
     * programme again.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().apply {
            register(R.layout.programme_item, object : SlimInjector<EpgEntry> {
                override fun onInject(entry: EpgEntry, injector: IViewInjector<IViewInjector<*>>) {
                    injector.text(R.id.txtEpgTime, String.format("%s - %s",
                        entry.readStartTimestamp().formatDate(timeFormat),
                        entry.readStopTimestamp().formatDate(timeFormat)))
                    injector.text(R.id.txtTitle, entry.title)
                    // Worked out at bind time, so a row already on screen keeps an empty label
                    // after its programme ends until it is bound again.
                    injector.text(R.id.txtState, if (entry.isPast()) "WATCH" else "")
                    injector.clicked(R.id.programme_item, View.OnClickListener { play(entry) })
                }
            })
        }
    }

    /**
     * A programme whose stop time equals the current time already counts as ended.
     */
    private fun EpgEntry.isPast() = readStopTimestamp() <= currentTimeMillis()

    /**
     * Returns silently while the channel is unresolved or the programme has not ended, so tapping
     * a current or future row has no effect.
     */
    private fun play(entry: EpgEntry) {
        val channel = channel ?: return
        if (!entry.isPast()) return
        entry.open(requireContext(), prefs.getPlayerName(), AppSettings.getUserInfo(),
            AppSettings.serverInfo, false, channel)
    }

    private fun loadPrograms() {
        // Dropping the old subscription first stops results for an earlier stream or day from
        // overwriting the new list.
        disposable?.dispose()
        channel = ContentRepository.getMovieByStreamId(streamId)
        // With no channel or no guide id, no new subscription starts and the list keeps its last
        // data.
        val channelId = channel?.epgChannelId ?: return
        // the day runs from local midnight to the next one; the flow's bounds are exclusive, so
        // they are widened by 1 ms to keep the programmes starting or ending at midnight
        val from = LocalDate.now().minusDays(day).toDateTimeAtStartOfDay().millis
        // Example: day = 1 gives from = yesterday 00:00 and to = today 00:00 (minusDays(0)); day =
        // 0 gives today 00:00 up to tomorrow 00:00, since minusDays(-1) adds a day.
        val to = LocalDate.now().minusDays(day - 1).toDateTimeAtStartOfDay().millis
        // Errors are only printed, and the list stays as it was.
        disposable = ContentRepository.getEpgFlow(channelId, from - 1, to + 1)
            .subscribe({ adapter.updateData(it) }, { it.printStackTrace() })
    }

    /**
     * Missing keys keep the current values, and each call reloads the list.
     */
    override fun readArguments(arguments: Bundle) {
        streamId = arguments.getInt("stream", streamId)
        day = arguments.getInt("day", day)
        loadPrograms()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_catchup_programs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        programList.layoutManager = CenterLinearLayoutManager(context)
        programList.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
        programList.adapter = adapter
        // Runs after the adapter is attached, so the first results land in a list that is already
        // set up.
        arguments?.let { readArguments(it) }
    }

    override fun onDestroyView() {
        // Disposed before super so that no update reaches a list whose view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }

    companion object {
        /**
         * The keys written here are the ones readArguments reads back.
         */
        fun newInstance(stream: Int, day: Int): CatchupProgramsFragment {
            return CatchupProgramsFragment().apply {
                arguments = Bundle().apply {
                    putInt("stream", stream)
                    putInt("day", day)
                }
            }
        }
    }
}
