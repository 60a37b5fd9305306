/*
 * Starts an EPG import whenever an intent arrives: it clears old EPG data, builds the XMLTV
 * address from saved server and user settings, and subscribes to the importer, printing any error.
 * A shared flag, readable through isRunning, is set while an intent is handled and cleared in
 * onDestroy, which also disposes the import.
 */
package com.brabetor.core.epg

import android.app.IntentService
import android.content.Intent

import api.ContentRepository

import app.epg.AppSettings
import app.epg.XmltvUrl

import io.reactivex.disposables.Disposable

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class EpgService : IntentService("epg-service") {
    companion object {
        /**
         * Lives in the companion, so every instance shares it, and only this class writes it.
         */
        private var running = false
        val isRunning: Boolean
            get() = running
    }

    override fun onDestroy() {
        subscription?.dispose()
        running = false
        super.onDestroy()
    }

    private var subscription: Disposable? = null

    private val user by lazy {
        AppSettings.getUserInfo()
    }

    private val server by lazy {
        AppSettings.serverInfo
    }

    override fun onHandleIntent(intent: Intent?) {
        ContentRepository.clearOldEpg()
        running = true
        subscription?.dispose()
        val urlTemplate = XmltvUrl.INSTANCE.urlTemplate
        // String.format fills the template's placeholders in this order: server address, port,
        // user name, password.
        val values = arrayOf(server.url, server.port, user.getUsername(), user.getPassword())
        val url = String.format(urlTemplate, *values)
        // The import result is kept so that onDestroy and the next intent can dispose it.
        subscription = EpgImporter(url).importEpg()
                .subscribe(NoOpAction, ErrorConsumer)
    }

    private object NoOpAction : Action {
        override fun run() {}
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
