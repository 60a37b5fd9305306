/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The process-wide in-memory store behind every Realm instance. Objects are kept per class in
 * tables; the committed state is never changed in place: a transaction copies each table before its
 * first change and its state replaces the committed one at commit, so readers on other threads see
 * either the old or the new rows. Stored objects are handed out as the managed objects, so field
 * changes made to them are what is stored.
 */
final class Store {
    static final int UNMANAGED = 0, MANAGED = 1, DELETED = 2;

    /** One class's rows, in insertion order, and the rows by primary key value. */
    static final class Table {
        final ArrayList<RealmObject> rows;
        final HashMap<Object, RealmObject> keys;

        Table(Table t) {
            rows = t == null ? new ArrayList<>() : new ArrayList<>(t.rows);
            keys = t == null ? new HashMap<>() : new HashMap<>(t.keys);
        }
    }

    /** A state of the store: the committed one, or the one the open transaction builds. */
    static final class View {
        final HashMap<Class<?>, Table> tables;
        final Set<Class<?>> own = new HashSet<>();
        final List<Runnable> undo = new ArrayList<>();
        int mod;

        View(HashMap<Class<?>, Table> tables) {
            this.tables = tables;
        }

        List<RealmObject> rows(Class<?> c) {
            Table t = tables.get(c);
            return t == null ? Collections.emptyList() : t.rows;
        }

        Table write(Class<?> c) {
            mod++;
            if (own.add(c)) tables.put(c, new Table(tables.get(c)));
            return tables.get(c);
        }
    }

    /** A query condition, tested on one object. */
    interface Cond {
        boolean test(RealmObject o);
    }

    /** A step applied to the matching objects in call order (sort, limit). */
    interface Op {
        List<RealmObject> apply(List<RealmObject> rows);
    }

    /** What the store keeps of a model class: its stored fields and primary key. */
    static final class Info {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field pk;
        Constructor<?> ctor;

        Info(Class<?> c) {
            type = c;
            if (!RealmObject.class.isAssignableFrom(c))
                throw new IllegalArgumentException(c.getName() + " is not part of the schema for this Realm");
            for (Class<?> k = c; k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                    f.setAccessible(true);
                    byName.putIfAbsent(f.getName(), f);
                    fields.add(f);
                    if (f.isAnnotationPresent(PrimaryKey.class)) pk = f;
                }
            }
            try {
                ctor = c.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                ctor = null;
            }
        }

        RealmObject create() {
            if (ctor == null) throw new IllegalArgumentException(type.getName() + " has no constructor without arguments");
            try {
                return (RealmObject) ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final ReentrantLock lock = new ReentrantLock();
    static final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Info> infos = new ConcurrentHashMap<>();
    private static volatile View committed = new View(new HashMap<>());
    private static View tx;

    private Store() {
    }

    static Info info(Class<?> c) {
        return infos.computeIfAbsent(c, Info::new);
    }

    static Field field(Class<?> c, String name) {
        Field f = info(c).byName.get(name);
        if (f == null) throw new IllegalArgumentException("Invalid field name: '" + name + "' is not a stored field of class '" + c.getSimpleName() + "'.");
        return f;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The state this thread reads: its open transaction, or the committed one. */
    static View view() {
        // A read on any other thread sees the latest commit at once, whereas a Realm instance on a
        // thread without a Looper keeps its version until it is refreshed or reopened.
        return lock.isHeldByCurrentThread() ? tx : committed;
    }

    /** The open transaction of this thread; writes anywhere else fail as in Realm. */
    static View tx() {
        if (!lock.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        return tx;
    }

    static void begin() {
        if (lock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
        lock.lock();
        tx = new View(new HashMap<>(committed.tables));
    }

    static void commit() {
        committed = tx();
        tx = null;
        lock.unlock();
        // Listeners run here on the committing thread, right after the lock is released, whereas
        // Realm delivers change notifications later through the Looper of each listening thread.
        for (Runnable l : listeners) l.run();
    }

    /** Drops the transaction's tables and gives back the states and replaced values it changed. */
    static void cancel() {
        View v = tx();
        // Only changes recorded in undo are reverted, so a field set directly on a managed object
        // keeps its new value, whereas Realm's cancelTransaction discards every change of the
        // transaction.
        for (int i = v.undo.size() - 1; i >= 0; i--) v.undo.get(i).run();
        tx = null;
        lock.unlock();
    }

    private static Object key(Object v) {
        return v instanceof Number && !(v instanceof Double || v instanceof Float) ? (Object) ((Number) v).longValue() : v;
    }

    /** Stores a copy of an unmanaged object (and the objects it links to); with update, a stored
     *  object with the same primary key takes the new values instead. Returns the managed object. */
    static RealmObject put(View v, RealmObject src, boolean update, Map<Object, Object> done) {
        if (src.realmState == MANAGED) return src;
        if (src.realmState == DELETED) throw new IllegalArgumentException("Only valid managed objects can be copied into Realm. This object was deleted.");
        Object d = done.get(src);
        if (d != null) return (RealmObject) d;
        Info in = info(src.getClass());
        Table t = v.write(in.type);
        if (in.pk != null) {
            Object k = key(get(in.pk, src));
            RealmObject old = t.keys.get(k);
            if (old != null) {
                if (!update) throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + k + " .");
                done.put(src, old);
                Object[] before = new Object[in.fields.size()];
                for (int i = 0; i < before.length; i++) before[i] = get(in.fields.get(i), old);
                v.undo.add(() -> {
                    for (int i = 0; i < before.length; i++) set(in.fields.get(i), old, before[i]);
                });
                for (Field f : in.fields) set(f, old, in(v, get(f, src), update, done));
                return old;
            }
        }
        RealmObject n = in.create();
        done.put(src, n);
        for (Field f : in.fields) set(f, n, in(v, get(f, src), update, done));
        n.realmState = MANAGED;
        t.rows.add(n);
        if (in.pk != null) t.keys.put(key(get(in.pk, n)), n);
        v.undo.add(() -> n.realmState = DELETED);
        return n;
    }

    private static Object in(View v, Object val, boolean update, Map<Object, Object> done) {
        if (val instanceof RealmObject) return put(v, (RealmObject) val, update, done);
        if (val instanceof RealmList) {
            RealmList<Object> l = new RealmList<>();
            for (Object x : (RealmList<?>) val) l.add(in(v, x, update, done));
            return l;
        }
        return val instanceof Date ? new Date(((Date) val).getTime()) : val;
    }

    /** An unmanaged deep copy of a managed object; ignored fields keep their defaults. */
    static RealmObject detach(RealmObject src, Map<Object, Object> done) {
        if (src.realmState != MANAGED) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        Object d = done.get(src);
        if (d != null) return (RealmObject) d;
        Info in = info(src.getClass());
        RealmObject n = in.create();
        done.put(src, n);
        for (Field f : in.fields) set(f, n, out(get(f, src), done));
        return n;
    }

    private static Object out(Object val, Map<Object, Object> done) {
        if (val instanceof RealmObject) return detach((RealmObject) val, done);
        if (val instanceof RealmList) {
            RealmList<Object> l = new RealmList<>();
            for (Object x : (RealmList<?>) val) l.add(out(x, done));
            return l;
        }
        return val instanceof Date ? new Date(((Date) val).getTime()) : val;
    }

    /** Removes managed objects from their tables; they report isValid() == false from then on. */
    static void delete(View v, Collection<? extends RealmObject> objects) {
        Map<Class<?>, Set<Object>> byClass = new HashMap<>();
        for (RealmObject o : objects) {
            if (o.realmState == UNMANAGED) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            if (o.realmState == DELETED) throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            byClass.computeIfAbsent(o.getClass(), c -> Collections.newSetFromMap(new IdentityHashMap<>())).add(o);
        }
        byClass.forEach((c, set) -> {
            Table t = v.write(c);
            t.rows.removeIf(set::contains);
            t.keys.values().removeIf(set::contains);
            for (Object o : set) invalidate(v, (RealmObject) o);
        });
    }

    static void deleteClass(View v, Class<?> c) {
        for (RealmObject o : v.rows(c)) invalidate(v, o);
        v.mod++;
        v.own.add(c);
        v.tables.put(c, new Table(null));
    }

    private static void invalidate(View v, RealmObject o) {
        o.realmState = DELETED;
        v.undo.add(() -> o.realmState = MANAGED);
    }

    /** The objects of a query in the given view: conditions on the base rows, then sort/limit steps. */
    static List<RealmObject> eval(View v, Class<?> c, RealmResults<?> base, Cond cond, List<Op> ops) {
        List<RealmObject> rows = base != null ? base.rows() : v.rows(c);
        List<RealmObject> out = new ArrayList<>();
        for (RealmObject o : rows) if (cond == null || cond.test(o)) out.add(o);
        for (Op op : ops) out = op.apply(out);
        return Collections.unmodifiableList(out);
    }
}
