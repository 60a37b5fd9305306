package com.tonyodev.fetch2.database.i

import c.p.a.b_2

/**
 * Adds the _download_on_enqueue column.
 */
class c_2 : a(4, 5) {

    override fun a(database: b_2) {
        // ALTER TABLE cannot add a NOT NULL column without a default, so existing rows get 1.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_download_on_enqueue' INTEGER NOT NULL DEFAULT 1")
    }

}
