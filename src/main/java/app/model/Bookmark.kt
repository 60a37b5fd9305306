/*
 * Realm-persisted bookmark keyed by URL, with a timestamp, a count and plain read accessors.
 */
package app.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Bookmark(@PrimaryKey var url: String = "", var timestamp: Long = 0, var count: Int = 0) : RealmObject() {

    fun readCount(): Int {
        return count
    }

    fun readTimestamp(): Long {
        return timestamp
    }
}
