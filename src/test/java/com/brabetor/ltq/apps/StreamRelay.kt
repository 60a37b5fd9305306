package com.brabetor.ltq.apps

import android.app.Application
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.brabetor.ltq.browse.VodScreen
import com.evernote.android.job.JobManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import testing.TestEnv
import net.cydalor.recorder.RecorderSetup
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.Executors

/** The entries of the popup menu shown last. */
internal fun popupItems(): List<String> {
    TestEnv.waitUntil { true }
    fun lists(view: View): List<ListView> = if (view is ListView) listOf(view)
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { lists(group.getChildAt(it)) } }.orEmpty()
    // Takes the last list whose first item is a MenuItem, that is, the newest popup. It throws if
    // no popup is shown.
    val list = VodScreen.windows().flatMap { lists(it) }.last { it.count > 0 && it.adapter.getItem(0) is MenuItem }
    return (0 until list.count).map { "${list.adapter.getItem(it)}" }
}

/**
 * Hands on the portal stand-in's answers at [bytesPerSecond], live channels without end as a
 * broadcast sends them; a download stops at [holdAt] bytes until that is raised.
 */
internal class StreamRelay(private val bytesPerSecond: Int, port: Int = 0) {
    /**
     * Long.MAX_VALUE means no hold. Both fields are volatile because the test writes them while
     * server threads read them.
     */
    @Volatile var holdAt = Long.MAX_VALUE
    @Volatile private var stopped = false
    /**
     * Port 0 takes a free port. Only loopback is bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        // A cached pool gives every exchange its own thread. A live stream never ends and would
        // otherwise block the requests queued behind it.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { relay(it) }
        server.start()
    }

    private fun relay(ex: HttpExchange) = try {
        val portal = URL(TestEnv.portal.baseUrl.trimEnd('/') + ex.requestURI).openConnection() as HttpURLConnection
        // Range is forwarded and Content-Range returned, so a resumed download gets only the
        // missing part.
        ex.requestHeaders.getFirst("Range")?.let { portal.setRequestProperty("Range", it) }
        // The whole answer is buffered first. For status 400 and above the body comes from
        // errorStream, because inputStream throws there.
        val body = (if (portal.responseCode < 400) portal.inputStream else portal.errorStream).use { it.readBytes() }
        portal.getHeaderField("Content-Range")?.let { ex.responseHeaders.set("Content-Range", it) }
        ex.responseHeaders.set("Content-Type", portal.contentType)
        // A live channel never ends: its file is sent again and again.
        val live = ex.requestURI.path.startsWith("/live/") && portal.responseCode == 200
        // For this server, length 0 means chunked with no set end, which live streams need. Other
        // answers state their exact size.
        ex.sendResponseHeaders(portal.responseCode, if (live) 0 else body.size.toLong())
        var sent = 0L
        while (!stopped && (live || sent < body.size)) {
            // While held, nothing is sent. stop() still ends the loop.
            if (sent >= holdAt) { Thread.sleep(20); continue }
            // Live streams wrap around: with a 1000-byte file and 1200 bytes sent, sending goes on
            // at byte 200.
            val at = (sent % body.size).toInt()
            // Each 100 ms tick sends a tenth of the rate, at least 1 byte. A tick never passes the
            // file's end or holdAt. Example: 50_000 B/s gives 5000 bytes per tick.
            val n = minOf(maxOf(1, bytesPerSecond / 10).toLong(), (body.size - at).toLong(), holdAt - sent).toInt()
            ex.responseBody.write(body, at, n)
            ex.responseBody.flush()
            sent += n
            Thread.sleep(100)
        }
    } finally {
        // Closing in finally ends the client's read even when a write fails or the relay stops.
        ex.close()
    }

    fun stop() {
        // The flag is set first so running loops end. stop(0) does not wait for them.
        stopped = true
        server.stop(0)
    }
}

/** android-job keeps the first Application of the JVM: the app's start registers again with this test's one. */
internal fun restartJobManager(app: Application) {
    // destroy is private and reached by reflection. The instance create returns is dropped so
    // registration binds to app.
    JobManager::class.java.getDeclaredMethod("destroy").apply { isAccessible = true }.invoke(JobManager.create(app))
    RecorderSetup.register(app)
}
