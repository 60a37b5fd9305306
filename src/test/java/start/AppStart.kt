/*
 * A Robolectric walk through the app that a person runs by hand. It chains activities by taking
 * each intent that the previous activity started and building it as the next one. A step first
 * settles the main looper, then prints texts and draws the decor view, which NATIVE graphics mode
 * makes render real pixels. The seen set limits sign-in to the first LoginActivity. The portal is
 * stopped in finally even when a step throws.
 */
package start

import android.app.Activity
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.epg.AppSettings
import com.brabetor.ltq.activity.LoginActivity
import com.brabetor.ltq.activity.VideoSplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import portal.PortalServer
import your.solutiontv.apk.R
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not part of the test run): starts the portal stand-in, points the app's
 * server setting at it, launches the launcher activity under Robolectric and follows the app from
 * screen to screen, printing each activity with its visible texts and saving a screenshot of it.
 * With -Dstart.user and -Dstart.password it signs in on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The port comes from -Dportal.port, or 0 when that property is unset.
        val portal = PortalServer.start(Integer.getInteger("portal.port", 0))
        try {
            System.setProperty("youtube.base.url", portal.baseUrl)
            AppSettings.setServerUrl(portal.baseUrl)
            // an installed package is signed; Robolectric's is not, and the update check reads the signature
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(byteArrayOf(1)))
            println("Portal stand-in at ${portal.baseUrl}")
            var activity: Activity = Robolectric.buildActivity(VideoSplashActivity::class.java).setup().get()
            // Holds activity names already signed in on, so a LoginActivity shown again after a
            // failed sign-in is not filled in and submitted a second time.
            val seen = HashSet<String>()
            while (true) {
                // Settling before printing means the screen shows whatever the background work
                // loaded.
                settle(activity)
                show(activity)
                val name = activity.javaClass.simpleName
                if (activity is LoginActivity && System.getProperty("start.user") != null && seen.add(name)) {
                    activity.findViewById<EditText>(R.id.etUsername).setText(System.getProperty("start.user"))
                    activity.findViewById<EditText>(R.id.etPassword).setText(System.getProperty("start.password", ""))
                    println("-- signing in as ${System.getProperty("start.user")}")
                    activity.findViewById<Button>(R.id.btnLogin).performClick()
                }
                // settle only peeks at the started activity, so its intent is still queued here to
                // be consumed. When no activity was started, the walk ends.
                val next = nextActivity(activity) ?: break
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, next).setup().get()
            }
            println("== settled on ${activity.javaClass.simpleName}")
        } finally {
            portal.stop()
        }
    }

    /** Runs the main looper while background work (sign-in, sync) finishes, for up to 20 s. */
    private fun settle(activity: Activity) {
        // Returns as soon as an activity start is pending; otherwise it gives up after 20 s.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(activity.application).peekNextStartedActivity() != null) return
            Thread.sleep(100)
        }
    }

    private fun nextActivity(activity: Activity) = shadowOf(activity.application).nextStartedActivity

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.name}")
        val root = activity.window.decorView
        texts(root).forEach { println("   $it") }
        val dir = File("target/screens").apply { mkdirs() }
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a zero width or
        // height.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Named by simple class name, so a later visit to the same activity overwrites its
            // screenshot.
            val file = File(dir, activity.javaClass.simpleName + ".png")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   (screenshot ${file.path})")
        }
    }

    /**
     * Walks depth-first and skips hidden subtrees. EditText and Button are tested before TextView
     * because both are TextView subclasses.
     */
    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return when (view) {
            is EditText -> listOf("[field ${view.hint ?: ""}: ${view.text}]")
            is Button -> listOf("[button ${view.text}]")
            is TextView -> if (view.text.isNullOrBlank()) emptyList() else listOf(view.text.toString())
            else -> emptyList()
        }
    }
}
