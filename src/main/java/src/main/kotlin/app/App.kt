package app

import android.app.Application
import android.content.Context
import app.epg.AppSettings
import e.b.x.d_2
import io.realm.a0
import io.realm.w

open class App : Application() {

    companion object {

        fun initRealm(context: Context) {
            w.b(context)
            val config = a0.a().apply {
                a(5L)
                a(MigrationHelper())
            }.a()
            w.c(config)
            AppSettings.init(context)
            // Errors that reach no subscriber are only logged
            e.b.a0.a.a(d_2<Throwable> { it.printStackTrace() })
        }

    }

}
