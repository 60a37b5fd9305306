/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import java.util.Collections;

/** Base of the model classes. A stored object is managed until it is deleted; others are unmanaged. */
public abstract class RealmObject implements RealmModel {
    transient volatile int realmState;

    /** False once the managed object was deleted; unmanaged objects are always valid. */
    public final boolean isValid() {
        return realmState != Store.DELETED;
    }

    /** The Realm a managed object belongs to; null for an unmanaged object. */
    public Realm getRealm() {
        if (realmState == Store.UNMANAGED) return null;
        if (realmState == Store.DELETED) throw new IllegalStateException("the object is already deleted.");
        return Realm.uncounted();
    }

    public final void deleteFromRealm() {
        if (realmState == Store.UNMANAGED) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        Store.delete(Store.tx(), Collections.singletonList(this));
    }
}
