package com.tonyodev.fetch2.database.i

import c.p.a.b_2

/**
 * Adds the _enqueue_action column.
 */
class g_2 : a(2, 3) {

    override fun a(database: b_2) {
        // The default comes from REPLACE_EXISTING when this runs, so changing that value later
        // leaves existing rows as they are.
        database.b("ALTER TABLE 'requests' ADD COLUMN '_enqueue_action' INTEGER NOT NULL DEFAULT ${d.g.a.b_2.REPLACE_EXISTING.h()}")
    }

}
