package com.brabetor.core.epg

import android.os.SystemClock
import app.epg.AppSettings
import app.model.EpgEntry
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.realm.Case
import io.realm.Realm
import j.d0
import j.g0
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

class EpgImporter(val url: String, val useRealm: Boolean = false) {

    val realm by lazy { Realm.getDefaultInstance() }

    fun importEpg(): Completable {


        return Completable.fromAction(Action {
            val client = d0()
            val requestBuilder = g0.a()
            requestBuilder.b(url)
            val request = requestBuilder.a()
            val response = client.a(request).execute()
            val responseBody = response.a()
            val stream = responseBody?.a()
            stream?.use {
                parseXml(it)
            }
        }).doFinally(Action {
            realm?.close()
        })
    }

    private fun parseXml(stream: InputStream) {
        val factory = SAXParserFactory.newInstance()
        val saxParser = factory.newSAXParser()
        val handler = object : DefaultHandler() {
            private val startThreadTime = SystemClock.currentThreadTimeMillis()

            private lateinit var entry: EpgEntry

            private var skipEntry: Boolean = false

            private var text: String = ""
            private var count = 0L
            private var inText = false

            @Throws(SAXException::class)
            override fun startDocument() {
                realm.beginTransaction()
                entry = EpgEntry()
                super.startDocument()
            }

            @Throws(SAXException::class)
            override fun endDocument() {
                realm.f()
                realm.close()
                AppSettings.setEpgUpdateTime(System.currentTimeMillis())
                val endThreadTime = SystemClock.currentThreadTimeMillis()
                super.endDocument()
            }

            override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {

                if (localName.equals("programme", ignoreCase = true)) {
                    try {
                        val startTimeString = attributes.getValue("start")
                        val stopTimeString = attributes.getValue("stop")
                        entry.updateStartTimestamp(parseTime(startTimeString))
                        entry.updateStopTimestamp(parseTime(stopTimeString))


                        entry.updateStartTime(attributes.getValue("start"))
                        entry.updateEndTime(attributes.getValue("stop"))

                        val channelId = attributes.getValue("channel")
                        entry.updateChannelId(channelId)

                    } catch (e: ParseException) {
                        e.printStackTrace()
                        skipEntry = true
                    }

                } else if (localName.equals("title", ignoreCase = true)) {
                    inText = true
                    text = ""
                } else if (localName.equals("desc", ignoreCase = true)) {
                    inText = true
                    text = ""
                }
            }

            override fun endElement(uri: String, localName: String, qName: String) {
                if (localName.equals("title", ignoreCase = true)) {
                    inText = false
                    entry.updateTitle(text)
                } else if (localName.equals("desc", ignoreCase = true)) {
                    inText = false
                    entry.updateDescription(text)
                } else if (localName.equals("programme", ignoreCase = true)) {
                    var exists = 0L
                    if (useRealm) {
                        exists = realm.where(EpgEntry::class.java)
                                .b()
                                .b("channelId",
                                        entry.readChannelId(), Case.INSENSITIVE).a()
                                .b()
                                .b().d("startTimestamp", entry.readStartTimestamp())
                                .a().a("stopTimestamp", entry.readStartTimestamp())
                                .a().d("stopTimestamp", entry.readStopTimestamp()).d().h()
                                .b().d("startTimestamp", entry.readStartTimestamp())
                                .a().b("stopTimestamp", entry.readStopTimestamp()).d().h()
                                .b().b("startTimestamp", entry.readStartTimestamp())
                                .a().c("startTimestamp", entry.readStopTimestamp()).a()
                                .a("stopTimestamp", entry.readStartTimestamp()).a()
                                .d("stopTimestamp", entry.readStopTimestamp()).d().h()
                                .b().b("startTimestamp", entry.readStartTimestamp())
                                .a().c("startTimestamp", entry.readStopTimestamp()).a()
                                .b("stopTimestamp", entry.readStopTimestamp()).d().d().d()
                                .c()
                    }

                    entry.updateEntryId("${entry.readChannelId()}-${entry.readStartTimestamp()}-${entry.readStopTimestamp()}")
                    if (!skipEntry && exists == 0L) {

                        realm.b(entry)
                        count++
                    }
                    skipEntry = false
                    entry = EpgEntry()
                    text = ""
                }
            }

            override fun characters(ch: CharArray, start: Int, length: Int) {
                if (inText) {
                    text += String(ch, start, length)
                }
            }
        }

        saxParser.parse(stream, handler)
    }

    /**
     * Parses a programme time stamp; returns -1 when it is missing.
     */
    private fun parseTime(time: String?): Long {

        if (time == null) {
            return -1
        }

        val formatter = SimpleDateFormat("yyyyMMddHHmmss z", Locale.getDefault())

        return formatter.parse(time).time
    }
}
