/*
 * Lists one category's channels, each with its icon and name, and opening a channel shows that
 * channel's catchup days. The category comes from newInstance, or from readArguments when the host
 * reloads this pane. loadChannels subscribes to the repository, fills the adapter and then focuses
 * the channel whose streamId is stored under "selected". A click stores that streamId before
 * navigating, so the same row gets focus when the view is rebuilt on return.
 */
package com.brabetor.ltq.fragment.catchup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import api.ContentRepository
import app.model.Channel
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.data.PreferenceStore
import com.brabetor.ltq.view.CenterLinearLayoutManager
import kotlinx.android.synthetic.main.fragment_catchup_channels.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import com.bumptech.glide.Glide
import your.solutiontv.apk.R

class CatchupChannelsFragment : BaseEpgFragment() {

    /**
     * Stays -1 until newInstance or readArguments sets it.
     */
    private var categoryId: Long = -1L

    private val prefs: PreferenceStore by lazy { PreferenceStore(context) }

    /**
     * Built on first use, in onViewCreated's setAdapter, with one channel_item row per Channel.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().apply {

            register(R.layout.channel_item, object: SlimInjector<Channel>{
                override fun onInject(stream: Channel, injector: IViewInjector<IViewInjector<*>>) {
                    injector.text(R.id.txtTitle, stream.name)

                    injector.with(R.id.imgIcon, ChannelImageBinder(stream))

                    injector.with(R.id.channel_item, ChannelEmptyBinder())

                    // Stores the clicked streamId in the arguments, creating them if absent, so
                    // loadChannels can refocus this row when the user comes back.
                    injector.clicked(R.id.channel_item, View.OnClickListener{
                        (arguments ?: Bundle().also { arguments = it }).putInt("selected", stream.streamId)

                        openFragment(CatchupDaysFragment.newInstance(stream.streamId))
                    })
                }
            } )

        }
    }

    private var disposable: io.reactivex.disposables.Disposable? = null

    private fun loadChannels() {
        disposable?.dispose()

        // Holds a streamId to focus, or 0 when there are no arguments or no such key.
        val selected = arguments?.getInt("selected", 0) ?: 0

        disposable = ContentRepository.getStreamsByCategoryFlow(categoryId,true)

            .subscribe(
                {
                    adapter.updateData(it)
                    // With selected 42 and channels 7, 42, 9, index is 1 and that row gets focus
                    // after 500 ms. A value of -1, as set by readArguments, finds nothing, so the
                    // list moves to its first row.
                    val index = it.indexOfFirst { channel -> channel.streamId == selected }
                    if (index == -1)
                        recyclerView.setSelection(0)
                    else {
                        // Focus the previously selected channel once it has been laid out
                        recyclerView.postDelayed({
                            // This is null if the row is not laid out yet or was recycled, and
                            // then no focus is requested.
                            val holder = recyclerView.findViewHolderForAdapterPosition(index)

                            holder?.itemView?.requestFocus()
                        }, 500)
                    }
                },
                ChannelErrorLogger()
            )
    }

    override fun onDestroyView() {
        // Disposing first stops emissions from writing into the adapter or the list after the view
        // is gone.
        this.disposable?.dispose()

        super.onDestroyView()
    }

    override fun readArguments(arguments: Bundle) {
        // If the bundle has no category, the current one is kept.
        categoryId = arguments.getLong("category", categoryId)
        // Clears the remembered channel, so the list for the new category starts at its first row.
        arguments.putInt("selected", -1)

        loadChannels()

        // This uses the synthetic view, so it needs this fragment's view to exist.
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

        recyclerView.setLayoutManager(CenterLinearLayoutManager(context))

        val verticalSpacing = resources
            .getDimensionPixelOffset(R.dimen._3sdp)

        recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL))
        recyclerView.setAdapter(adapter)

        // The list reloads each time the view is created, which refreshes it when the user comes
        // back from the days screen.
        loadChannels()
    }



    internal class ChannelImageBinder(private val stream: Channel) : IViewInjector.Action<ImageView> {

        override fun action(view: ImageView) {
            // Glide binds the icon request to this row's view.
            Glide.with(view)
                .load(stream.streamIcon)
                .into(view)
        }

    }

    internal class ChannelEmptyBinder : IViewInjector.Action<View> {
        override fun action(view: View) {

        }
    }

    private class ChannelErrorLogger : io.reactivex.functions.Consumer<Throwable> {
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
