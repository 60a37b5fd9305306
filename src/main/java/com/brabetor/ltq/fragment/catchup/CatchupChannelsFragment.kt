package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.g_2
import api.ContentRepository
import com.brabetor.core.data.Stream
import com.brabetor.ltq.fragment2.BaseEpgFragment
import com.brabetor.ltq.utils.Prefs
import com.brabetor.ltq.view.CenterLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_catchup_channels.*
import net.idik.lib.slimadapter.SlimAdapter
import your.solutiontv.apk.R

class CatchupChannelsFragment : BaseEpgFragment() {

    private var categoryId: Long = -1L

    private val prefs: Prefs by lazy { Prefs(m()) }

    private val adapter: SlimAdapter by lazy {
        SlimAdapter.e().apply {

            a(R.layout.channel_item, object: i.a.a.a.c_2<Stream>{
                override fun a(stream: Stream, injector: i.a.a.a.g.b_2<i.a.a.a.g.b_2<*>>) {
                    injector.a(R.id.txtTitle, stream.name)

                    injector.a(R.id.imgIcon, ChannelImageBinder(stream))

                    injector.a(R.id.channel_item, ChannelEmptyBinder())

                    injector.a(R.id.channel_item, View.OnClickListener{
                        // Stores the chosen streamId in the arguments so loadChannels can refocus
                        // this channel on return.
                        k()?.putInt("selected", stream.streamId)

                        openFragment(CatchupDaysFragment.newInstance(stream.streamId))
                    })
                }
            } )

        }
    }

    private var disposable: e.b.v.b_2? = null

    private fun loadChannels() {
        // Drops the previous subscription so results for an older category cannot overwrite the
        // list.
        disposable?.i()

        // The stored value is a streamId, not a list position; 0 when unset.
        val selected = k()?.getInt("selected", 0) ?: 0

        disposable = ContentRepository.getStreamsFlow(categoryId,true)

            .a(
                {
                    adapter.a(it)
                    // When the streamId is absent the list falls back to the first row.
                    val index = it.indexOfFirst { channel -> channel.streamId == selected }
                    if (index == -1)
                        recyclerView.setSelection(0)
                    else {
                        // Focus the previously selected channel once it has been laid out
                        recyclerView.postDelayed({
                            val holder = recyclerView.c(index)

                            holder?.a?.requestFocus()
                        }, 500)
                    }
                },
                ChannelErrorLogger()
            )
    }

    override fun R() {
        // Disposes the streams subscription before the view is torn down, since its callback
        // touches recyclerView.
        this.disposable?.i()

        super.R()
    }

    override fun readArguments(arguments: Bundle) {
        categoryId = arguments.getLong("category", categoryId)
        // Resets the selection so a new category does not try to refocus a channel from the last
        // one.
        arguments.putInt("selected", -1)

        loadChannels()

        recyclerView.scheduleLayoutAnimation()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_catchup_channels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.setLayoutManager(CenterLinearLayoutManager(m()))

        val verticalSpacing = y()
            .getDimensionPixelOffset(R.dimen._3sdp)

        recyclerView.a(g_2(m(), RecyclerView.VERTICAL))
        recyclerView.setAdapter(adapter)

        loadChannels()
    }



    /**
     * Loads the channel icon into the row image; the binding is set per row each time it is bound.
     */
    internal class ChannelImageBinder(private val stream: Stream) : i.a.a.a.g.b_2.a<ImageView> {

        override fun a(view: ImageView) {
            d.a.a.c_2.a(view)
                .a(stream.streamIcon)
                .a(view)
        }

    }

    internal class ChannelEmptyBinder : i.a.a.a.g.b_2.a<View> {
        override fun a(view: View) {

        }
    }

    private class ChannelErrorLogger : e.b.x.d_2<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {
        fun newInstance(categoryId: Long): CatchupChannelsFragment {
            return CatchupChannelsFragment().apply {
                this.categoryId = categoryId
            }
        }
    }

}
