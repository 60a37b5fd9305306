/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm.exceptions;

/** A plain write of an object whose primary key value is already stored. */
public class RealmPrimaryKeyConstraintException extends RealmException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
