/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The live result of a query: reading it after the store changed (a commit, or a write of this
 * thread's open transaction) re-runs the query. Iterators walk the rows as they were when the
 * iteration began, so objects may be deleted while iterating.
 */
public class RealmResults<E> extends AbstractList<E> {
    private final Class<E> clazz;
    private final RealmResults<E> base;
    private final Store.Cond cond;
    private final List<Store.Op> ops;
    private volatile Snapshot snapshot;

    private static final class Snapshot {
        final Store.View view;
        final int mod;
        final List<RealmObject> rows;

        Snapshot(Store.View view, int mod, List<RealmObject> rows) {
            this.view = view;
            this.mod = mod;
            this.rows = rows;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    RealmResults(Class<?> clazz, RealmResults<E> base, Store.Cond cond, List<Store.Op> ops) {
        this.clazz = (Class) clazz;
        this.base = base;
        this.cond = cond;
        this.ops = ops;
    }

    /** The rows as this thread sees the store now. */
    List<RealmObject> rows() {
        // Any thread may read these results against its own view, whereas Realm throws
        // IllegalStateException when results are used on a thread other than the one that made
        // them.
        Store.View v = Store.view();
        Snapshot s = snapshot;
        if (s == null || s.view != v || s.mod != v.mod) {
            int mod = v.mod;
            snapshot = s = new Snapshot(v, mod, Store.eval(v, clazz, base, cond, ops));
        }
        return s.rows;
    }

    @SuppressWarnings("unchecked")
    private List<E> list() {
        return (List<E>) rows();
    }

    @Override
    public E get(int index) {
        return list().get(index);
    }

    @Override
    public int size() {
        return list().size();
    }

    @Override
    public Iterator<E> iterator() {
        return list().iterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return list().listIterator(index);
    }

    /** A query on the objects of these results. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, this);
    }

    /** Deletes every object of these results; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        Store.View v = Store.tx();
        List<RealmObject> rows = rows();
        if (rows.isEmpty()) return false;
        Store.delete(v, rows);
        return true;
    }

    /**
     * Emits these results at subscription and again after every commit, on the Looper of the
     * subscribing thread when it has one, else on the committing thread.
     */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Looper looper = Looper.myLooper();
            Handler handler = looper == null ? null : new Handler(looper);
            Runnable emit = () -> {
                if (!emitter.isCancelled()) emitter.onNext(this);
            };
            Runnable listener = handler == null ? emit : () -> handler.post(emit);
            Store.listeners.add(listener);
            emitter.setCancellable(() -> Store.listeners.remove(listener));
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
