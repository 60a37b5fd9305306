/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/**
 * The schema-level handle a RealmMigration receives. The in-memory store starts empty at the
 * configured schema version, so it never holds an older schema and no migration ever gets one.
 */
public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
