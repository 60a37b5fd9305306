/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
