/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/**
 * Called when a stored schema is older than the configured one. The in-memory store starts empty at
 * the configured version each process, so it never has an older schema to migrate.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
