/*
 * Application entry point that sets up the Realm database and then registers the recorder and
 * download components when the process starts.
 */
package app

import android.app.Application
import android.content.Context
import app.epg.AppSettings
import com.brabetor.ltq.data.DownloadController
import io.reactivex.functions.Consumer
import io.realm.Realm
import io.realm.RealmConfiguration
import net.cydalor.recorder.RecorderSetup

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs first so the default Realm configuration and the settings exist before the
        // registrations that follow.
        initRealm(this)
        RecorderSetup.register(this)
        DownloadController.initialize(this)
    }

    companion object {

        fun initRealm(context: Context) {
            // Realm.init must come before building a RealmConfiguration, which otherwise throws.
            Realm.init(context)
            val config = RealmConfiguration.Builder().apply {
                // Databases stored with a lower schema version are upgraded through
                // MigrationHelper when opened, so this number rises with each schema change.
                schemaVersion(5L)
                migration(MigrationHelper())
                // The screens toggle favourites and locks on the main thread
                allowWritesOnUiThread(true)
            }.build()
            Realm.setDefaultConfiguration(config)
            AppSettings.init(context)
            // Errors that reach no subscriber are only logged
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(Consumer<Throwable> { it.printStackTrace() })
        }

    }

}
