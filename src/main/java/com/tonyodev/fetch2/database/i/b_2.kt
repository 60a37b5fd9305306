package com.tonyodev.fetch2.database.i

/**
 * Adds the _extras column.
 */
class b_2 : a(5, 6) {

    override fun a(database: c.p.a.b_2) {
        // Existing rows need a value for this NOT NULL column, so they get '{}'.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_extras' TEXT NOT NULL DEFAULT '{}'")
    }

}
