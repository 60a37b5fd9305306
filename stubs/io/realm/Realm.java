/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import android.content.Context;
import android.os.Looper;
import io.realm.exceptions.RealmException;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A handle on the process-wide in-memory store (see Store). Every instance on every thread sees the
 * same data; one write transaction runs at a time, and the thread that holds it sees its changes.
 */
public class Realm implements Closeable {
    private static boolean initialized;
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async-transactions");
        t.setDaemon(true);
        return t;
    });

    /** Per thread, the instances open there; closing the last one drops an open transaction. */
    private static final ThreadLocal<int[]> OPEN = ThreadLocal.withInitial(() -> new int[1]);
    private final RealmConfiguration configuration;
    private int[] open;

    /** The body of a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, boolean counted) {
        this.configuration = configuration;
        if (counted) (open = OPEN.get())[0]++;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        if (!initialized) {
            initialized = true;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // Each call makes a new Realm object and counts it in the calling thread's OPEN slot,
        // unlike Realm, which hands back the thread's cached instance and counts references to it.
        return new Realm(defaultConfiguration, true);
    }

    /** The instance a managed object answers with: like Realm's, it needs no close(). */
    static synchronized Realm uncounted() {
        return new Realm(defaultConfiguration, false);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        // Neither a closed instance nor the calling thread is checked here, unlike Realm, whose
        // where throws IllegalStateException for a closed instance or one used off its own thread.
        Store.info(clazz);
        return new RealmQuery<>(clazz, null);
    }

    public void beginTransaction() {
        Store.begin();
    }

    public void commitTransaction() {
        Store.commit();
    }

    /** Runs the transaction and commits it; if it throws, its changes are dropped and it rethrows. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        Looper main = Looper.getMainLooper();
        if (!configuration.allowWritesOnUiThread && main != null && main.getThread() == Thread.currentThread())
            throw new RealmException("Running transactions on the UI thread has been disabled. It can be enabled by setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (Store.lock.isHeldByCurrentThread()) Store.cancel();
            throw e;
        }
    }

    /** Runs the transaction on the store's background thread. */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        Future<?> f = ASYNC.submit(() -> {
            try (Realm realm = new Realm(configuration, true)) {
                realm.executeTransaction(transaction);
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
            }
        });
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                f.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                return f.isCancelled();
            }
        };
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return write(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkPrimaryKey(object);
        return write(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        for (E o : objects) checkPrimaryKey(o);
        return writeAll(objects, true);
    }

    private static void checkPrimaryKey(RealmModel o) {
        if (o != null && Store.info(o.getClass()).pk == null)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + o.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E write(E object, boolean update) {
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return (E) Store.put(Store.tx(), (RealmObject) object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> List<E> writeAll(Iterable<? extends E> objects, boolean update) {
        Store.View v = Store.tx();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        for (E o : objects) {
            if (o == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            out.add((E) Store.put(v, (RealmObject) o, update, done));
        }
        return out;
    }

    /** An unmanaged deep copy of a managed object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // Only RealmObject subclasses are copied here; a model that only implements RealmModel
        // gets the null-object error, while Realm copies those too.
        if (!(object instanceof RealmObject)) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        return (E) Store.detach((RealmObject) object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> out = new ArrayList<>();
        for (E o : objects) out.add((E) Store.detach((RealmObject) o, done));
        return out;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        Store.info(clazz);
        Store.deleteClass(Store.tx(), clazz);
    }

    /** Deletes every stored object of every class. */
    public void deleteAll() {
        Store.View v = Store.tx();
        for (Class<?> c : new ArrayList<>(v.tables.keySet())) Store.deleteClass(v, c);
    }

    /** Closing the thread's last open instance drops its open transaction, as in Realm. */
    @Override
    public void close() {
        // A close from a thread other than the one that opened the instance is not refused here,
        // unlike Realm, which throws IllegalStateException.
        if (open != null && --open[0] == 0 && Store.lock.isHeldByCurrentThread()) Store.cancel();
        open = null;
    }
}
