/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }
}
