/*
 * Moves the database from version 4 to 5; existing requests get 1 in the new non-null integer
 * column.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the _download_on_enqueue column.
 */
class MigrationFourToFive : Migration(4, 5) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1")
    }

}
