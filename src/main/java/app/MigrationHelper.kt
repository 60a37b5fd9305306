package app

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Brings a store of an older schema to version 5: the favourite flags the queries filter on and the
 * primary keys the "...OrUpdate" writes need.
 */
class MigrationHelper : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // A store at version 5 or newer is left as it is; a higher schemaVersion needs its own
        // step here.
        if (oldVersion >= 5L) return
        val schema = realm.schema
        // Every step checks first and skips absent classes, so a partly migrated store gets
        // nothing added twice.
        listOf("Channel", "SeriesInfo").forEach { name ->
            schema.get(name)?.takeUnless { it.hasField("isFavorite") }?.addField("isFavorite", java.lang.Boolean.TYPE)
        }
        mapOf("Channel" to "streamId", "SeriesInfo" to "seriesId", "Category" to "categoryId", "Bookmark" to "url", "EpgEntry" to "entryId")
            .forEach { (name, key) -> schema.get(name)?.takeUnless { it.hasPrimaryKey() }?.addPrimaryKey(key) }
    }
}
