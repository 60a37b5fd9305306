/*
 * Moves the database from version 1 to 2 with a nullable text column, so existing rows hold NULL.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the _tag column.
 */

class MigrationOneToTwo : Migration(1, 2) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL")
    }

}
