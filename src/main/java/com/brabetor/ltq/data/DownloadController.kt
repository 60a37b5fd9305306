package com.brabetor.ltq.data

import android.content.Context
import android.os.Environment
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import java.io.File

/**
 * Every download call below goes through Fetch.Impl.getDefaultInstance(), so initialize must run
 * before any of them.
 */
object DownloadController {

    /** Where enqueueDownload puts the files: one folder per group. */
    private var downloadDir: File? = null

    fun initialize(context: Context) {
        downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        val downloadConfig = FetchConfiguration.Builder(context)
        downloadConfig
            .setDownloadConcurrentLimit(3)
        // The built configuration is handed over only after its settings are applied on the
        // builder.
        Fetch.Impl.setDefaultInstanceConfiguration(downloadConfig.build())
    }

    /**
     * Starts downloading url into the group's folder: group 0 holds movies, a series' episodes use
     * the series id. extras carry "name", "poster" and, for episodes, "season".
     */
    fun enqueueDownload(url: String, groupId: Int, extras: Map<String, String>) {
        val file = File(downloadDir, "$groupId/${url.substringAfterLast('/')}")
        Fetch.Impl.getDefaultInstance().enqueue(Request(url, file.path).also {
            it.groupId = groupId
            it.extras = Extras(extras)
        })
    }

    fun fetchGroupIds(listener: (List<Int>) -> Unit) {
        Fetch.Impl.getDefaultInstance().getAllGroupIds(GroupIdsCallback(listener))
    }

    fun resumeDownload(downloadId: Int) {
        Fetch.Impl.getDefaultInstance().resume(downloadId)
    }

    fun pauseDownload(downloadId: Int) {
        Fetch.Impl.getDefaultInstance().pause(downloadId)
    }

    /** Starts a failed download again. */
    fun retryDownload(downloadId: Int) {
        Fetch.Impl.getDefaultInstance().retry(downloadId)
    }


    fun deleteDownload(downloadId: Int) {
        Fetch.Impl.getDefaultInstance().delete(downloadId)
    }

    fun fetchAllDownloads(listener: (List<Download>) -> Unit) {
        // Group 0 with the same six statuses as fetchGroupDownloads; keep the two status lists in
        // step.
        Fetch.Impl.getDefaultInstance().getDownloadsInGroupWithStatus(
            0,
            listOf(
                Status.COMPLETED, Status.QUEUED,
                Status.DOWNLOADING, Status.PAUSED,
                Status.FAILED, Status.ADDED
            ),
            AllDownloadsCallback(listener)
        )
    }

    fun fetchGroupDownloads(groupId: Int, listener: (List<Download>) -> Unit) {
        Fetch.Impl.getDefaultInstance().getDownloadsInGroupWithStatus(
            groupId,
            listOf(
                Status.COMPLETED, Status.QUEUED,
                Status.DOWNLOADING, Status.PAUSED,
                Status.FAILED, Status.ADDED
            ),
            GroupDownloadsCallback(listener)
        )

    }

    fun cancelDownload(downloadId: Int) {
        Fetch.Impl.getDefaultInstance().cancel(downloadId)
    }

    /**
     * Wraps the Kotlin listener in the Func callback type that getAllGroupIds expects.
     */
    private class GroupIdsCallback(private val listener: (List<Int>) -> Unit) : Func<List<Int>> {
        override fun call(ids: List<Int>) {
            // Id 0 is left out of the result
            val groupIds = ids.toMutableList()
            // remove(element) drops only the first 0, so any repeated 0 ids still reach the
            // listener.
            groupIds.remove(0)
            listener(groupIds)
        }

    }

    private class AllDownloadsCallback(private val listener: (List<Download>) -> Unit) : Func<List<Download>> {
        override fun call(downloads: List<Download>) {
            listener(downloads)
        }
    }

    private class GroupDownloadsCallback(private val listener: (List<Download>) -> Unit) : Func<List<Download>> {
        override fun call(downloads: List<Download>) {
            listener(downloads)
        }
    }
}
