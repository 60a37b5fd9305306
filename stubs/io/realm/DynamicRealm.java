/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/**
 * The schema-level handle a RealmMigration receives. The in-memory store never holds an older
 * schema, so no migration runs and none is ever created.
 */
public final class DynamicRealm {
    private DynamicRealm() {
    }
}
