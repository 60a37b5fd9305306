package com.tonyodev.fetch2.database.i

import c.p.a.b_2

/**
 * Adds the _identifier column.
 */
class f_2 : a(3, 4) {

    override fun a(database: b_2) {
        // Existing rows get identifier 0, because NOT NULL requires a default.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_identifier' INTEGER NOT NULL DEFAULT 0")
    }

}
