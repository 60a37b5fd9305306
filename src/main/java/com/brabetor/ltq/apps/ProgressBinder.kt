/*
 * Shows a progress bar and a blur overlay on a download card only while its download has
 * DOWNLOADING status, with the bar set to the download's progress. In every other status both
 * views are hidden. Both views are looked up by id inside the bound card view, so that layout must
 * contain them.
 */
package com.brabetor.ltq.apps

import android.view.View
import android.widget.ProgressBar
import com.brabetor.ltq.data.gone
import com.brabetor.ltq.data.visible
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import your.solutiontv.apk.R

class ProgressBinder(val download: Download) : IViewInjector.Action<View> {
    override fun action(holder: View) {
        val pgbProgress = holder.findViewById<ProgressBar>(R.id.pgbProgress)
        val imgBlur = holder.findViewById<View>(R.id.imgBlur)
        if (download.status == Status.DOWNLOADING) {
            pgbProgress.progress = download.progress
            pgbProgress.visible()
            imgBlur.visible()
        } else {
            pgbProgress.gone()
            imgBlur.gone()
        }
    }
}
