/*
 * Robolectric tests of EpgService, which imports the programme guide into Realm and records the
 * time of the import. Each test starts the service through a real start command and polls until it
 * stops itself, because the work runs off the test thread. The first test checks the imported
 * schedule, the clearing of entries that ended more than a week ago, and that a re-import keeps
 * the recording fields of a stored entry. The second checks that refused credentials import
 * nothing and leave the store usable.
 */
package com.brabetor.core.epg

import android.content.Intent
import app.epg.AppSettings
import app.model.EpgEntry
import app.model.UserInfo
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.TestEnv
import java.time.Instant
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class EpgServiceTest {
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L

    @Before
    fun setUp() = TestEnv.reset()

    /**
     * copyFromRealm detaches the rows so they stay readable after use closes the Realm.
     */
    private fun entries(channelId: String) = Realm.getDefaultInstance().use { realm ->
        realm.where(EpgEntry::class.java).equalTo("channelId", channelId).findAll().map { realm.copyFromRealm(it) }
    }

    /** Starts the service as the app does and waits until its worker has handled the intent. */
    private fun runService() {
        // startCommand(0, 1) delivers the intent with start id 1; isStoppedBySelf turns true once
        // the worker has finished.
        val service = Robolectric.buildService(EpgService::class.java, Intent()).create().startCommand(0, 1).get()
        TestEnv.waitUntil { shadowOf(service).isStoppedBySelf }
    }

    /**
     * Example: minutes = 360 gives 06:00 local time on the day that contains millis.
     */
    private fun minutesAfterMidnight(millis: Long, minutes: Long) = ZoneId.systemDefault().let { zone ->
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().atStartOfDay(zone).plusMinutes(minutes).toInstant().toEpochMilli()
    }

    @Test
    fun serviceImportsTheGuideAndClearsEntriesThatEndedOverAWeekAgo() {
        TestEnv.signIn()
        val now = System.currentTimeMillis()
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.copyToRealm(EpgEntry("old", "Old", channelId = "news.demo", startTimestamp = now - 9 * day, stopTimestamp = now - 8 * day))
                realm.copyToRealm(EpgEntry("recent", "Recent", channelId = "news.demo", startTimestamp = now - 7 * day, stopTimestamp = now - 6 * day))
            }
        }
        runService()
        assertTrue(AppSettings.getEpgUpdateTime() > 0)
        // the old entries are cleared in the background
        TestEnv.waitUntil { entries("news.demo").none { it.entryId == "old" } }
        val news = entries("news.demo")
        // six programmes a day for yesterday, today and tomorrow, and the entry of six days ago
        assertEquals(19, news.size)
        val briefings = news.filter { it.title == "Morning Briefing" }
        // There is one briefing per imported day: yesterday, today and tomorrow.
        assertEquals(3, briefings.size)
        for (entry in briefings) {
            assertEquals("The day's stories, traffic and markets.", entry.description)
            // the stand-in's schedule: 360 to 600 minutes after the day's local midnight
            assertEquals(minutesAfterMidnight(entry.startTimestamp, 360), entry.startTimestamp)
            assertEquals(minutesAfterMidnight(entry.startTimestamp, 600), entry.stopTimestamp)
        }
        // world.demo gets five programmes a day over the same three days.
        assertEquals(5 * 3, entries("world.demo").size)

        // the next import keeps the recording made of a programme
        Realm.getDefaultInstance().use {
            it.executeTransaction { realm ->
                realm.where(EpgEntry::class.java).equalTo("entryId", briefings[0].entryId).findFirst()!!.apply { downloadPath = "/rec/a.ts"; catchupDays = 7 }
            }
        }
        runService()
        val kept = entries("news.demo").single { it.entryId == briefings[0].entryId }
        // After the re-import, the entry still carries the path and catch-up days set above.
        assertEquals("/rec/a.ts" to 7, kept.downloadPath to kept.catchupDays)
    }

    @Test
    fun refusedCredentialsImportNothing() {
        TestEnv.signIn()
        // The right user with a wrong password.
        AppSettings.setUserInfo(UserInfo(username = TestEnv.USER, password = "wrong"))
        runService()
        assertEquals(0, entries("news.demo").size)
        // The update time stays 0 because the import did not succeed.
        assertEquals(0L, AppSettings.getEpgUpdateTime())
        // the store is still writable afterwards
        AppSettings.setUserInfo(UserInfo(username = TestEnv.USER, password = TestEnv.PASSWORD))
        assertEquals(TestEnv.PASSWORD, AppSettings.getUserInfo().getPassword())
    }
}
