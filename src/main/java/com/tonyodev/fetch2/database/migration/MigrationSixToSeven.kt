/*
 * Moves the database from version 6 to 7 by adding two non-null integer retry columns, each
 * defaulting to 0.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the _auto_retry_max_attempts and _auto_retry_attempts columns.
 */
class MigrationSixToSeven : Migration(6, 7) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'")
        // SQLite's ALTER TABLE adds one column per statement, so each column needs its own call.
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'")
    }

}
