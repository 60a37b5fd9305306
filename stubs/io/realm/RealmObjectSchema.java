/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/** One class of a stored schema, as a migration sees it (see DynamicRealm). */
public abstract class RealmObjectSchema {
    public abstract boolean hasField(String fieldName);

    public abstract RealmObjectSchema addField(String fieldName, Class<?> fieldType);

    public abstract boolean hasPrimaryKey();

    public abstract RealmObjectSchema addPrimaryKey(String fieldName);
}
