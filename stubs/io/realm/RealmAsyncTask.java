/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

/** A transaction running on the store's background thread. */
public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
