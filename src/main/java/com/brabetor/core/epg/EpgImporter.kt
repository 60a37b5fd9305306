/*
 * Downloads a guide over HTTP and streams its XML through a SAX handler that stores each programme
 * element in Realm as one EpgEntry. importEpg returns a Completable that runs the blocking fetch
 * when subscribed, and parseXml then drives the handler. The handler's startDocument opens one
 * write transaction, which endDocument commits. Handler state (the pending entry, the text buffer
 * and the skip flag) is filled by the start and end callbacks of programme, title and desc
 * elements and is reset when each programme closes. With skipOverlapping, a programme is dropped
 * if any stored entry on the same channel overlaps its time span.
 */
package com.brabetor.core.epg

import android.os.SystemClock
import app.epg.AppSettings
import app.model.EpgEntry
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.realm.Case
import io.realm.Realm
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.io.StringReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.helpers.DefaultHandler

class EpgImporter(val url: String, val skipOverlapping: Boolean = false) {

    /**
     * Opened lazily on first use, so the instance belongs to the thread that first touches it,
     * normally the one running the Completable's action.
     */
    val realm by lazy { Realm.getDefaultInstance() }

    fun importEpg(): Completable {


        // Nothing runs until subscription; the request is executed synchronously on the
        // subscribing thread, and a null body means nothing is parsed and the action completes
        // normally.
        return Completable.fromAction(Action {
            val client = OkHttpClient()
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            val request = requestBuilder.build()
            val response = client.newCall(request).execute()
            val responseBody = response.body()
            val stream = responseBody?.byteStream()
            // use closes the byte stream whether parsing returns or throws.
            stream?.use {
                parseXml(it)
            }
        }).doFinally(Action {
            // Runs after completion, error or disposal of the Completable.
            realm.close()
        })
    }

    private fun parseXml(stream: InputStream) {
        val factory = SAXParserFactory.newInstance()
        // the element names are matched on localName, which only a namespace-aware parser fills
        factory.isNamespaceAware = true
        val saxParser = factory.newSAXParser()
        val handler = object : DefaultHandler() {
            private val startThreadTime = SystemClock.currentThreadTimeMillis()

            // Filled by the current programme and replaced with a fresh unmanaged object after
            // each programme, so no field carries over to the next one.
            private lateinit var entry: EpgEntry

            // Set when a programme's times cannot be parsed, and cleared at the end of each
            // programme.
            private var skipEntry: Boolean = false

            // Text of the current title or desc, built up across characters calls.
            private var text: String = ""
            private var count = 0L
            private var inText = false

            // The DTD a guide names and any external entity read as empty, so a feed opens no
            // other file or address.
            override fun resolveEntity(publicId: String?, systemId: String?) = InputSource(StringReader(""))

            @Throws(SAXException::class)
            override fun startDocument() {
                // One transaction covers the whole document, so all programmes become visible
                // together at commit.
                realm.beginTransaction()
                entry = EpgEntry()
                super.startDocument()
            }

            @Throws(SAXException::class)
            override fun endDocument() {
                realm.commitTransaction()
                realm.close()
                // Stamped only after the commit, once the whole document has been read.
                AppSettings.setEpgUpdateTime(System.currentTimeMillis())
                val endThreadTime = SystemClock.currentThreadTimeMillis()
                super.endDocument()
            }

            override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {

                if (localName.equals("programme", ignoreCase = true)) {
                    try {
                        val startTimeString = attributes.getValue("start")
                        val stopTimeString = attributes.getValue("stop")
                        // A missing attribute gives -1, while a malformed one throws
                        // ParseException, which marks this programme as skipped instead of
                        // aborting the parse.
                        entry.startTimestamp = parseTime(startTimeString)
                        entry.stopTimestamp = parseTime(stopTimeString)


                        entry.startTime = attributes.getValue("start")
                        entry.endTime = attributes.getValue("stop")

                        val channelId = attributes.getValue("channel")
                        entry.channelId = channelId

                    } catch (e: ParseException) {
                        e.printStackTrace()
                        skipEntry = true
                    }

                } else if (localName.equals("title", ignoreCase = true)) {
                    inText = true
                    // Reset here so each title or desc starts from empty text.
                    text = ""
                } else if (localName.equals("desc", ignoreCase = true)) {
                    inText = true
                    text = ""
                }
            }

            override fun endElement(uri: String, localName: String, qName: String) {
                if (localName.equals("title", ignoreCase = true)) {
                    inText = false
                    entry.title = text
                } else if (localName.equals("desc", ignoreCase = true)) {
                    inText = false
                    entry.description = text
                } else if (localName.equals("programme", ignoreCase = true)) {
                    // Stays 0 when skipOverlapping is off, so the entry is written unless its
                    // times failed to parse.
                    var exists = 0L
                    if (skipOverlapping) {
                        // Counts stored programmes on the same channel, compared ignoring case,
                        // whose span overlaps this one: one starting earlier and ending inside it,
                        // one covering it, one lying inside it, or one starting inside it and
                        // ending later. For a new 10–11 span, a stored 9:30–10:30 counts but 11–12
                        // does not, because touching ends are not an overlap. A stored entry with
                        // identical times also counts, so an unchanged programme is not rewritten.
                        exists = realm.where(EpgEntry::class.java)
                                .beginGroup()
                                .equalTo("channelId",
                                        entry.readChannelId(), Case.INSENSITIVE).and()
                                .beginGroup()
                                .beginGroup().lessThanOrEqualTo("startTimestamp", entry.readStartTimestamp())
                                .and().greaterThan("stopTimestamp", entry.readStartTimestamp())
                                .and().lessThanOrEqualTo("stopTimestamp", entry.readStopTimestamp()).endGroup().or()
                                .beginGroup().lessThanOrEqualTo("startTimestamp", entry.readStartTimestamp())
                                .and().greaterThanOrEqualTo("stopTimestamp", entry.readStopTimestamp()).endGroup().or()
                                .beginGroup().greaterThanOrEqualTo("startTimestamp", entry.readStartTimestamp())
                                .and().lessThan("startTimestamp", entry.readStopTimestamp()).and()
                                .greaterThan("stopTimestamp", entry.readStartTimestamp()).and()
                                .lessThanOrEqualTo("stopTimestamp", entry.readStopTimestamp()).endGroup().or()
                                .beginGroup().greaterThanOrEqualTo("startTimestamp", entry.readStartTimestamp())
                                .and().lessThan("startTimestamp", entry.readStopTimestamp()).and()
                                .greaterThanOrEqualTo("stopTimestamp", entry.readStopTimestamp()).endGroup().endGroup().endGroup()
                                .count()
                    }

                    // Built from the channel and both timestamps, for example news-1000-2000, so
                    // importing the same programme again yields the same id.
                    entry.entryId = "${entry.readChannelId()}-${entry.readStartTimestamp()}-${entry.readStopTimestamp()}"
                    if (!skipEntry && exists == 0L) {
                        // A programme stored before keeps the recording scheduled or made of it.
                        realm.where(EpgEntry::class.java).equalTo("entryId", entry.entryId).findFirst()?.let {
                            entry.downloadPath = it.downloadPath
                            entry.catchupDays = it.catchupDays
                        }
                        realm.copyToRealmOrUpdate(entry)
                        count++
                    }
                    // Cleared for every programme, whether written or not, before the next one
                    // starts.
                    skipEntry = false
                    entry = EpgEntry()
                    text = ""
                }
            }

            override fun characters(ch: CharArray, start: Int, length: Int) {
                if (inText) {
                    // SAX may split one text node across several calls, so the pieces are
                    // appended.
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

        // Expects fourteen digits, a space and a zone such as an offset like +0100, read in the
        // default locale; a new formatter is built on every call.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss z", Locale.getDefault())

        // Throws ParseException on text that does not match the pattern, which startElement
        // catches.
        return formatter.parse(time).time
    }
}
