/*
 * Formats epoch milliseconds as text, either with a caller's pattern or as a short weekday plus
 * day and month.
 */
package com.brabetor.epg.format

import app.epg.formatDate
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

object DateFormatter {

    private val TWELVE_HOUR_FORMAT = DateTimeFormat.forPattern("hh:mm a")

    fun formatWithPattern(millis: Long, format:String): String {
        return millis.formatDate(format)
    }

    fun formatDayAndDate(millis: Long): String {
        val date = LocalDate(millis)
        // Gives text such as "Mon 5/3", unpadded, using the default time zone and locale.
        return date.dayOfWeek().asShortText + " " + date.dayOfMonth + "/" + date.monthOfYear
    }
}
