/*
 * Loads the poster URL stored under "poster" in a download's extras into an ImageView with Glide.
 * The bundled poster drawable shows while the image loads and when it fails. The bound view must
 * be an ImageView, or the cast throws.
 */
package com.brabetor.ltq.apps

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tonyodev.fetch2.Download
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R

class PosterBinder(val download: Download) : IViewInjector.Action<View> {

    override fun action(holder: View?) {
        bindPoster(holder as ImageView)
    }

    fun bindPoster(holder: ImageView) {
        Glide.with(holder).load(download.extras.getString("poster", ""))
            .apply(RequestOptions.placeholderOf(R.drawable.poster).error(R.drawable.poster))
            .into(holder)
    }
}
