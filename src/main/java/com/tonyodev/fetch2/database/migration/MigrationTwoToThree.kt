/*
 * Moves the database from version 2 to 3; existing rows take the value of
 * EnqueueAction.REPLACE_EXISTING, inserted into the SQL when migrate runs.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase
import com.tonyodev.fetch2.EnqueueAction

/**
 * Adds the _enqueue_action column.
 */
class MigrationTwoToThree : Migration(2, 3) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${EnqueueAction.REPLACE_EXISTING.value}")
    }

}
