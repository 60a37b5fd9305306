package com.tonyodev.fetch2.database.i

import c.p.a.b_2

/**
 * Adds the _auto_retry_max_attempts and _auto_retry_attempts columns.
 */
class e_2 : a(6, 7) {

    override fun a(database: b_2) {
        // Existing rows start with 0 for both the maximum attempts and the attempts made.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_max_attempts' INTEGER NOT NULL DEFAULT '0'")
        database.b("ALTER TABLE 'requests' ADD COLUMN '_auto_retry_attempts' INTEGER NOT NULL DEFAULT '0'")
    }

}
