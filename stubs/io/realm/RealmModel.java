/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/** Marks a class whose objects the store keeps. */
public interface RealmModel {
}
