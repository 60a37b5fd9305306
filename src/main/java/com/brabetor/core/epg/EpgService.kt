package com.brabetor.core.epg

import android.app.IntentService
import android.content.Intent

import api.ContentRepository

import app.epg.AppSettings
import app.epg.XmltvUrl

import e.b.v.b_2

import e.b.x.a
import e.b.x.d_2

class EpgService : IntentService("epg-service") {
    companion object {
        private var running = false
        val isRunning: Boolean
            get() = running
    }

    override fun onDestroy() {
        subscription?.i()
        running = false
        super.onDestroy()
    }

    private var subscription: b_2? = null

    private val user by lazy {
        AppSettings.getUserInfo()
    }

    private val server by lazy {
        AppSettings.getServerInfo()
    }

    override fun onHandleIntent(intent: Intent?) {
        ContentRepository.clearExpiredEpg()
        // This is set only after expired entries are cleared, so isRunning stays false during that
        // cleanup.
        running = true
        subscription?.i()
        val urlTemplate = XmltvUrl.getUrlTemplate()
        val values = arrayOf(server.url, server.port, user.username, user.password)
        // Placeholders are filled in order: server url, port, username, password.
        val url = String.format(urlTemplate, *values)
        // The import result is kept so that onDestroy and the next intent can call i() on it.
        subscription = EpgImporter(url).importEpg()
                .a(NoOpAction, ErrorConsumer)
    }

    private object NoOpAction : a {
        override fun run() {}
    }

    private object ErrorConsumer : d_2<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
