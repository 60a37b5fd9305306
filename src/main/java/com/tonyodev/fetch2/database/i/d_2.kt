package com.tonyodev.fetch2.database.i

import c.p.a.b_2

/**
 * Adds the _tag column.
 */

class d_2 : a(1, 2) {

    override fun a(database: b_2) {
        // The column is nullable, so existing rows simply read NULL as their tag.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_tag' TEXT NULL DEFAULT NULL")
    }

}
