/*
 * Shows a grid of apps fetched from a store endpoint, and either launches the clicked app or
 * offers to install it. onViewCreated sets the heading and a three-column grid, attaches the
 * lazily built adapter and calls loadApps. loadApps shows the progress frame and posts a multipart
 * form on an IO thread. It parses the JSON list, then on the main thread swaps progress for the
 * grid and gives the list to the adapter. Views come from a per-fragment id cache that
 * onDestroyView clears.
 */
package com.brabetor.ltq.apps

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brabetor.ltq.ViewIds
import com.brabetor.ltq.data.AppConfig
import com.brabetor.ltq.data.SpacingItemDecoration
import com.brabetor.ltq.data.isAppInstalled
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import com.brabetor.ltq.data.scaleViewAction
import com.brabetor.ltq.data.showAppInstallationDialog
import com.brabetor.ltq.fragment.BaseEpgFragment
import com.brabetor.ltq.model.AppInfo
import com.brabetor.ltq.view.FRecyclerView
import io.reactivex.Single
import net.idik.lib.slimadapter.SlimAdapter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import your.solutiontv.apk.R
import java.io.IOException
import java.util.concurrent.Callable

class AppsFragment : BaseEpgFragment() {


    /**
     * Swaps the grid for the progress frame; the casts are non-null, so this must only run while
     * the layout is attached.
     */
    override fun showMessage(message: String) {
        (findCachedView(ViewIds.recyclerView) as FRecyclerView).gone()
        (findCachedView(ViewIds.progress) as FrameLayout).visible()
    }

    // The store's answer may come after the view is gone; there is nothing to update then.
    override fun refreshHome() {
        (findCachedView(ViewIds.progress) as FrameLayout?)?.gone()
        (findCachedView(ViewIds.recyclerView) as FRecyclerView?)?.visible()
    }

    /**
     * Built on first access in onViewCreated. Each AppInfo binds to R.layout.app_item, and Glide
     * loads its image from AppConfig.EMPTY_VALUE followed by data.image.
     */
    private val adapter by lazy {
        SlimAdapter.create().also { slimAdapter ->
            slimAdapter.register<AppInfo>(R.layout.app_item) { data, injector ->
                injector.with<ImageView>(R.id.image) { view -> Glide.with(view).load("${AppConfig.EMPTY_VALUE}${data.image}").into(view) }
                injector.with<View>(R.id.app_item) { itemView ->
                    itemView.setOnFocusChangeListener { view, hasFocus ->
                        scaleViewAction(view, hasFocus, 1.05f)
                        // This reads itemView.hasFocus() rather than the listener argument, so the
                        // panels update only while the item or a child holds focus. The
                        // description goes through HtmlCompat so its markup is rendered in compact
                        // mode.
                        if (itemView.hasFocus()) {
                            val desc =
                                findCachedView(ViewIds.txtDescription) as TextView?
                            desc?.text = HtmlCompat.fromHtml(data.description, HtmlCompat.FROM_HTML_MODE_COMPACT)
                            // The focused app's name replaces the APP STORE heading set in
                            // onViewCreated.
                            val txtTitle = findCachedView(ViewIds.txtTitle) as TextView
                            txtTitle.text = data.name
                        }
                    }
                }
                injector.clicked(R.id.app_item, View.OnClickListener {
                    // An installed package is started through its launch intent. With no context,
                    // or when the package is not installed, the installation dialog opens for this
                    // AppInfo.
                    if (context != null && context!!.isAppInstalled(data.packageName)) {
                        startActivity(
                            context?.packageManager
                                ?.getLaunchIntentForPackage(data.packageName)
                        )
                    } else {
                        showAppInstallationDialog(data)
                    }
                })
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_apps, container, false)
    }

    @SuppressLint("CheckResult")
    private fun loadApps() {
        showMessage("Loading Apps..")
        // execute() blocks, which is why the callable runs on the io scheduler below; an
        // IOException from the call reaches the error branch.
        Single.fromCallable(Callable<List<AppInfo>> {
            // AppConfig failing to load throws a LinkageError, which RxJava rethrows instead of
            // handing it to the error branch below: hand it on as an IOException.
            val storeUrl = try { AppConfig.APP_STORE_URL } catch (e: LinkageError) { throw IOException(e) }
            OkHttpClient().newCall(Request.Builder().post(MultipartBody.Builder().apply {
                setType(MediaType.parse("multipart/form-data")!!)
                // The form sends the package name as app_id and the home activity's signature as
                // sign, falling back to an empty sign when there is no home activity.
                addFormDataPart("app_id", context?.packageName!!)
                addFormDataPart("sign", getHomeActivity()?.appSignature() ?: "" )
            }.build()).url(storeUrl).build()).execute()
                .run { use {
                    // A non-successful HTTP response yields an empty list instead of an error; the
                    // response is closed either way.
                    if (isSuccessful)
                        body()?.string().let {
                            // The TypeToken keeps the List<AppInfo> element type that erasure
                            // would otherwise hide from Gson.
                            Gson().fromJson<List<AppInfo>>(it, object : TypeToken<List<AppInfo>>() {}.type)
                        }
                    else arrayListOf<AppInfo>()
                } }
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe( {
                refreshHome()
                (adapter.updateData(it))
            } , {
                // On failure the grid is shown again with whatever data it already held, and the
                // error is only printed.
                refreshHome()
                it.printStackTrace()
            })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val txtTitle = findCachedView(ViewIds.txtTitle)  as TextView
        txtTitle.text = String.format("%s APP STORE", getString(R.string.app_name))
        val recyclerView = findCachedView(ViewIds.recyclerView) as FRecyclerView
        // The grid has three columns, spaced by a decoration sized from the _2sdp dimension.
        recyclerView.layoutManager = (GridLayoutManager(context, 3))
        val spacing =  resources.getDimensionPixelSize(R.dimen._2sdp)
        (findCachedView(ViewIds.recyclerView)  as FRecyclerView).addItemDecoration(SpacingItemDecoration(spacing))
        (findCachedView(ViewIds.recyclerView)  as FRecyclerView).adapter = adapter
        // Loading starts only after the adapter is attached, so updateData fills a list that is
        // already on screen.
        loadApps()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache makes the next view creation look views up afresh, instead of
        // returning ones from the destroyed layout.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, android.view.View?>? = null

    /**
     * The map is created on the first lookup, and a hit is returned at once. With no root view,
     * null is returned and nothing is stored. A missing id caches null, which the hit check treats
     * as a miss, so that id is searched again next time.
     */
    override fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, android.view.View?>().also { viewCache = it }

        // Return cached view if present
        cache[id]?.let { return it }

        // Otherwise, get the root view
        val root = view ?: return null  // if view is null, return null

        // Find the requested view by id and cache it
        val viewById = root.findViewById<View>(id)
        cache[id] = viewById

        return viewById
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
}
