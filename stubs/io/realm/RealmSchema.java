/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/** The classes of a stored schema, as a migration sees them (see DynamicRealm). */
public abstract class RealmSchema {
    /** The class of that name, or null when the schema has none. */
    public abstract RealmObjectSchema get(String className);
}
