package com.brabetor.ltq.data

import android.content.Context
import d.g.a.a
import d.g.a.d
import d.g.a.e
import d.g.a.q
import d.g.b.n

/**
 * Every download call below goes through d.a.a(), so initialize must run before any of them.
 */
object DownloadController {

    fun initialize(context: Context) {
        val downloadConfig = e.a(context)
        downloadConfig
            .a(3)
        // The built configuration is handed over only after its settings are applied on the
        // builder.
        d.a.a(downloadConfig.a())
    }

    fun fetchDownloadIds(listener: (List<Int>) -> Unit) {
        d.a.a().a(DownloadIdsCallback(listener))
    }

    fun resumeDownload(downloadId: Int) {
        d.a.a().b(downloadId)
    }

    fun pauseDownload(downloadId: Int) {
        d.a.a().c(downloadId)
    }


    fun deleteDownload(downloadId: Int) {
        d.a.a().delete(downloadId)
    }

    fun fetchAllDownloads(listener: (List<a>) -> Unit) {
        // Group 0 with the same six statuses as fetchGroupDownloads; keep the two status lists in
        // step.
        d.a.a().a(
            0,
            listOf(
                q.COMPLETED, q.QUEUED,
                q.DOWNLOADING, q.PAUSED,
                q.FAILED, q.ADDED
            ),
            AllDownloadsCallback(listener)
        )
    }

    fun fetchGroupDownloads(groupId: Int, listener: (List<a>) -> Unit) {
        d.a.a().a(
            groupId,
            listOf(
                q.COMPLETED, q.QUEUED,
                q.DOWNLOADING, q.PAUSED,
                q.FAILED, q.ADDED
            ),
            GroupDownloadsCallback(listener)
        )

    }

    fun cancelDownload(downloadId: Int) {
        d.a.a().a(downloadId)
    }

    /**
     * Wraps the Kotlin listener in the n callback type that d.a.a().a expects.
     */
    private class DownloadIdsCallback(private val listener: (List<Int>) -> Unit) : n<List<Int>> {
        override fun a(ids: List<Int>) {
            // Id 0 is left out of the result
            val mut = ids.toMutableList()
            // remove(element) drops only the first 0, so any repeated 0 ids still reach the
            // listener.
            mut.remove(0)
            listener(mut)
        }

    }

    private class AllDownloadsCallback(private val listener: (List<a>) -> Unit) : n<List<a>> {
        override fun a(downloads: List<a>) {
            listener(downloads)
        }
    }

    private class GroupDownloadsCallback(private val listener: (List<a>) -> Unit) : n<List<a>> {
        override fun a(downloads: List<a>) {
            listener(downloads)
        }
    }
}
