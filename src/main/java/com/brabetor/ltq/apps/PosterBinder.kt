package com.brabetor.ltq.apps

import android.view.View
import android.widget.ImageView
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R

/**
 * Loads the poster URL held in the download extras. The image view is expected to be an ImageView,
 * or the cast fails.
 */
class PosterBinder(val download: d.g.a.a) : IViewInjector.Action<View> {

    override fun action(holder: View?) {
        bindPoster(holder as ImageView)
    }

    fun bindPoster(holder: ImageView) {
        // An empty poster value falls back to the placeholder, which also shows while loading and
        // on error.
        d.a.a.c_2.a(holder).a(download.extras.a("poster", ""))
            .a(d.a.a.r.f_2.d(R.drawable.poster).a(R.drawable.poster))
            .a(holder)
    }
}
