package testing

import android.os.Looper
import api.ContentApi
import api.ContentRepository
import api.XCodesApiFactory
import app.epg.AppSettings
import app.epg.XmltvUrl
import app.model.UserInfo
import com.brabetor.core.epg.EpgImporter
import io.realm.Realm
import org.robolectric.Shadows.shadowOf
import portal.PortalServer

/**
 * What the job tests share: the portal stand-in on loopback, a fresh store pointed at it, and the
 * app's own sign-in, sync and guide import to fill the store.
 */
object TestEnv {
    const val USER = "demo"
    const val PASSWORD = "demo1234"

    /**
     * Started on first use on a free port and kept for every later test in the JVM.
     */
    val portal: PortalServer by lazy { PortalServer.start(0) }

    /** An empty store, and the app's server setting and the trailer base URL pointed at the stand-in. */
    fun reset() {
        // deleteAll must run inside a transaction.
        Realm.getDefaultInstance().use { it.executeTransaction { realm -> realm.deleteAll() } }
        AppSettings.setServerUrl(portal.baseUrl)
        System.setProperty("youtube.base.url", portal.baseUrl)
    }

    /**
     * Signs in through the app's API and stores the account and server the stand-in answers. A test
     * that needs an active account stores one with [status]; the stand-in itself only answers "Expired".
     */
    fun signIn(status: String? = null): ContentApi {
        val api = XCodesApiFactory.createXCodesApi(portal.baseUrl, USER, PASSWORD)
        // blockingFirst waits for the first answer and throws if the call fails.
        val account = api.authenticate().blockingFirst()
        AppSettings.setUserInfo(
            if (status == null) account.userInfo!!
            else UserInfo(username = USER, password = PASSWORD, auth = 1, status = status, maxConnections = 2)
        )
        AppSettings.setServerInfo(account.serverInfo!!)
        return api
    }

    /** Signs in, syncs the playlist and imports the guide, as the start of the app does. */
    fun loadAll(status: String? = null): ContentApi {
        val api = signIn(status)
        ContentRepository.loadFromApi(api)
        // The playlist sync must finish before the guide import.
        ContentRepository.getSyncObservable().blockingSubscribe()
        val server = AppSettings.serverInfo
        // Fills the template with the server's url and port, then the user and the password.
        val url = String.format(XmltvUrl.INSTANCE.urlTemplate, server.url, server.port, USER, PASSWORD)
        EpgImporter(url).importEpg().blockingAwait()
        return api
    }

    /** Runs the main looper until [done] holds, while background work finishes; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idles before each check, so pending main-looper work runs even when the condition
            // already holds.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $timeoutMs ms")
            // The pause lets background threads progress between checks.
            Thread.sleep(20)
        }
    }
}
