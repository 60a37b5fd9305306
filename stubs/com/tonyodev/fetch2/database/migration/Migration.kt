/*
 * Stand-in for fetch2 (com.tonyodev.fetch2), which no registry serves: the base of the database
 * migrations kept in com.tonyodev.fetch2.database.migration.
 */
package com.tonyodev.fetch2.database.migration

import androidx.sqlite.db.SupportSQLiteDatabase

/** Moves the downloads database from startVersion to endVersion. */
abstract class Migration(val startVersion: Int, val endVersion: Int) {

    abstract fun migrate(database: SupportSQLiteDatabase)
}
