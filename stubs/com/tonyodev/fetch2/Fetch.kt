/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the members the app calls,
 * written from its callers. Downloads run over HTTP (OkHttp) into their files, as many at once as
 * the configuration allows; the list is kept in a JSON file in the app's files folder; results
 * reach the callers on the main thread.
 */
package com.tonyodev.fetch2

import android.os.Handler
import android.os.Looper
import com.tonyodev.fetch2core.Extras
import com.tonyodev.fetch2core.Func
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface Fetch {

    /** Adds the request and starts it (or queues it behind the running ones). */
    fun enqueue(request: Request): Fetch

    fun getAllGroupIds(func: Func<List<Int>>): Fetch

    fun getDownloadsInGroupWithStatus(groupId: Int, statuses: List<Status>, func: Func<List<Download>>): Fetch

    /** Continues a paused download. */
    fun resume(id: Int): Fetch

    fun pause(id: Int): Fetch

    /** Starts a failed or cancelled download again. */
    fun retry(id: Int): Fetch

    /** Stops a download that is not completed; it stays in the list as CANCELLED. */
    fun cancel(id: Int): Fetch

    /** Drops the download from the list and deletes its file. */
    fun delete(id: Int): Fetch

    companion object Impl {
        private var configuration: FetchConfiguration? = null
        private var instance: FetchImpl? = null

        /** A new configuration (a new app start) closes the instance made from the old one. */
        @Synchronized
        fun setDefaultInstanceConfiguration(fetchConfiguration: FetchConfiguration) {
            if (configuration !== fetchConfiguration) {
                instance?.close()
                instance = null
            }
            configuration = fetchConfiguration
        }

        @Synchronized
        fun getDefaultInstance(): Fetch {
            val config = configuration ?: throw IllegalStateException("Global Fetch Configuration not set")
            return instance ?: FetchImpl(config).also { instance = it }
        }
    }
}

internal class DownloadInfo(
    override val id: Int,
    override val url: String,
    override val file: String,
    override val group: Int,
    override var status: Status,
    override val extras: Extras,
    override var downloaded: Long = 0,
    override var total: Long = -1
) : Download {
    /** Bumped on every start, so a worker from an earlier start stops writing. */
    var run = 0

    override val progress: Int
        get() = when {
            status == Status.COMPLETED -> 100
            total <= 0 -> -1
            else -> (downloaded * 100 / total).toInt()
        }

    fun copy() = DownloadInfo(id, url, file, group, status, extras, downloaded, total)
}

internal class FetchImpl(config: FetchConfiguration) : Fetch {
    private val client = OkHttpClient()
    private val executor: ExecutorService = Executors.newFixedThreadPool(config.concurrentLimit)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val store = File(config.appContext.filesDir, "fetch2-downloads.json")
    private val downloads = LinkedHashMap<Int, DownloadInfo>()

    init {
        synchronized(this) {
            load()
            // Downloads that were running or waiting when the app stopped go on.
            downloads.values.filter { it.status == Status.QUEUED || it.status == Status.DOWNLOADING }.forEach { start(it) }
        }
    }

    fun close() {
        synchronized(this) { downloads.values.forEach { it.run++ } }
        executor.shutdownNow()
    }

    override fun enqueue(request: Request): Fetch {
        synchronized(this) {
            val existing = downloads[request.id]
            if (existing == null || existing.status == Status.FAILED || existing.status == Status.CANCELLED) {
                val info = DownloadInfo(request.id, request.url, request.file, request.groupId, Status.QUEUED, request.extras)
                downloads[info.id] = info
                start(info)
            }
        }
        return this
    }

    override fun getAllGroupIds(func: Func<List<Int>>): Fetch {
        val ids = synchronized(this) { downloads.values.map { it.group }.distinct() }
        mainHandler.post { func.call(ids) }
        return this
    }

    override fun getDownloadsInGroupWithStatus(groupId: Int, statuses: List<Status>, func: Func<List<Download>>): Fetch {
        val list: List<Download> = synchronized(this) {
            downloads.values.filter { it.group == groupId && it.status in statuses }.map { it.copy() }
        }
        mainHandler.post { func.call(list) }
        return this
    }

    override fun resume(id: Int): Fetch = change(id, Status.PAUSED) { start(it) }

    override fun pause(id: Int): Fetch = change(id, Status.QUEUED, Status.DOWNLOADING) {
        it.run++
        it.status = Status.PAUSED
    }

    override fun retry(id: Int): Fetch = change(id, Status.FAILED, Status.CANCELLED) { start(it) }

    override fun cancel(id: Int): Fetch =
        change(id, Status.QUEUED, Status.DOWNLOADING, Status.PAUSED, Status.ADDED, Status.FAILED) {
            it.run++
            it.status = Status.CANCELLED
        }

    override fun delete(id: Int): Fetch {
        synchronized(this) {
            downloads.remove(id)?.let {
                it.run++
                File(it.file).delete()
                save()
            }
        }
        return this
    }

    /** Applies action to the download when it is in one of the given states, then saves the list. */
    private fun change(id: Int, vararg from: Status, action: (DownloadInfo) -> Unit): Fetch {
        synchronized(this) {
            val info = downloads[id]
            if (info != null && info.status in from) {
                action(info)
                save()
            }
        }
        return this
    }

    /** Called holding the lock. */
    private fun start(info: DownloadInfo) {
        val run = ++info.run
        info.status = Status.QUEUED
        save()
        executor.execute { download(info, run) }
    }

    private fun isCurrent(info: DownloadInfo, run: Int) = synchronized(this) { info.run == run }

    private fun download(info: DownloadInfo, run: Int) {
        synchronized(this) {
            if (info.run != run) return
            info.status = Status.DOWNLOADING
            save()
        }
        val file = File(info.file)
        try {
            file.parentFile?.mkdirs()
            // A paused download asks for the rest of the file; a server that sends it all starts over.
            val from = if (file.exists()) file.length() else 0L
            val request = okhttp3.Request.Builder().url(info.url)
            if (from > 0) request.header("Range", "bytes=$from-")
            client.newCall(request.build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                val append = from > 0 && response.code() == 206
                val length = body.contentLength()
                synchronized(this) {
                    info.downloaded = if (append) from else 0L
                    info.total = if (length >= 0) info.downloaded + length else -1L
                }
                FileOutputStream(file, append).use { out ->
                    val input = body.byteStream()
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        // A paused or cancelled download writes nothing more.
                        if (!isCurrent(info, run)) return
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        synchronized(this) { info.downloaded += read }
                    }
                }
            }
            synchronized(this) {
                if (info.run != run) return
                info.total = info.downloaded
                info.status = Status.COMPLETED
                save()
            }
        } catch (e: Exception) {
            synchronized(this) {
                if (info.run != run) return
                info.status = Status.FAILED
                save()
            }
        }
    }

    /** Called holding the lock. */
    private fun save() {
        val array = JSONArray()
        downloads.values.forEach {
            array.put(JSONObject().apply {
                put("id", it.id)
                put("url", it.url)
                put("file", it.file)
                put("group", it.group)
                put("status", it.status.name)
                put("extras", JSONObject(it.extras.map))
                put("downloaded", it.downloaded)
                put("total", it.total)
            })
        }
        try {
            store.writeText(array.toString())
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun load() {
        if (!store.isFile) return
        try {
            val array = JSONArray(store.readText())
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                val extras = o.getJSONObject("extras")
                val map = extras.keys().asSequence().associateWith { extras.getString(it) }
                val info = DownloadInfo(
                    o.getInt("id"), o.getString("url"), o.getString("file"), o.getInt("group"),
                    Status.valueOf(o.getString("status")), Extras(map), o.getLong("downloaded"), o.getLong("total")
                )
                downloads[info.id] = info
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
