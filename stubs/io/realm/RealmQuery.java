/* Stands in for Realm Java (io.realm), whose native core cannot load on the JVM. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A query on one model class (or on the objects of a RealmResults), by field name. Conditions are
 * joined by AND unless or() stands between them; AND binds tighter than OR, as in Realm; groups
 * nest. sort and limit apply in call order.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final RealmResults<E> base;
    private final ArrayDeque<Group> groups = new ArrayDeque<>();
    private final List<Store.Op> ops = new ArrayList<>();

    /** An OR of terms, each an AND of conditions. */
    private static final class Group {
        final List<List<Store.Cond>> terms = new ArrayList<>();

        Group() {
            terms.add(new ArrayList<>());
        }

        List<Store.Cond> last() {
            return terms.get(terms.size() - 1);
        }
    }

    /**
     * Unlike Realm, which throws when a query is built or run on a thread other than the one its
     * Realm was opened on, this stub makes no thread check.
     */
    RealmQuery(Class<E> clazz, RealmResults<E> base) {
        this.clazz = clazz;
        this.base = base;
        groups.push(new Group());
    }

    private RealmQuery<E> add(Store.Cond c) {
        groups.peek().last().add(c);
        return this;
    }

    /** Replaces the condition just added by its negation. */
    private RealmQuery<E> negateLast() {
        List<Store.Cond> t = groups.peek().last();
        Store.Cond c = t.remove(t.size() - 1);
        t.add(o -> !c.test(o));
        return this;
    }

    private static final int STRING = 1, NUMBER = 2, BOOLEAN = 3, DATE = 4;

    private static int kind(Class<?> t) {
        if (t == String.class) return STRING;
        if (t.isPrimitive() ? t != boolean.class && t != char.class : Number.class.isAssignableFrom(t)) return NUMBER;
        if (t == boolean.class || t == Boolean.class) return BOOLEAN;
        if (t == Date.class) return DATE;
        return 0;
    }

    /** The field of this class with that name, checked to be of the kind the condition needs. */
    private Field field(String name, int kind) {
        Field f = Store.field(clazz, name);
        if (kind(f.getType()) != kind)
            throw new IllegalArgumentException("Field '" + name + "': type mismatch. " + f.getType().getSimpleName() + " can't be queried this way.");
        return f;
    }

    private static int compare(Number a, Number b) {
        boolean real = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
        return real ? Double.compare(a.doubleValue(), b.doubleValue()) : Long.compare(a.longValue(), b.longValue());
    }

    /** Sort order of stored values: nulls first, strings alphabetically (case second). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof String) {
            int c = ((String) a).compareToIgnoreCase((String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Number) return compare((Number) a, (Number) b);
        return ((Comparable) a).compareTo(b);
    }

    private RealmQuery<E> string(String name, String value, Case casing, boolean contains) {
        Field f = field(name, STRING);
        if (contains && value == null) throw new IllegalArgumentException("Non-null 'value' required.");
        boolean ci = casing == Case.INSENSITIVE;
        // Case-insensitive matching lowercases both sides with Locale.ROOT, so it folds letters
        // across all of Unicode, wider than Realm, which documents insensitive matching for
        // Latin-1 letters only.
        String v = value == null || !ci ? value : value.toLowerCase(Locale.ROOT);
        return add(o -> {
            String s = (String) Store.get(f, o);
            if (s == null || v == null) return s == v;
            if (ci) s = s.toLowerCase(Locale.ROOT);
            return contains ? s.contains(v) : s.equals(v);
        });
    }

    private RealmQuery<E> equal(String name, Object value, int kind) {
        Field f = field(name, kind);
        return add(o -> {
            Object x = Store.get(f, o);
            return x == null || value == null ? x == value : kind == NUMBER ? compare((Number) x, (Number) value) == 0 : x.equals(value);
        });
    }

    /** A comparison of a number field with a value: the sign test applies to compare(field, value). */
    private RealmQuery<E> compareTo(String name, Number value, int lo, int hi) {
        Field f = field(name, NUMBER);
        return add(o -> {
            Number x = (Number) Store.get(f, o);
            if (x == null) return false;
            int c = Integer.signum(compare(x, value));
            return c >= lo && c <= hi;
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return string(fieldName, value, Case.SENSITIVE, false);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return string(fieldName, value, casing, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value, NUMBER);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value, NUMBER);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value, BOOLEAN);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return equal(fieldName, value, NUMBER).negateLast();
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compareTo(fieldName, value, 1, 1);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compareTo(fieldName, value, 1, 1);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compareTo(fieldName, value, 0, 1);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compareTo(fieldName, value, 0, 1);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compareTo(fieldName, value, -1, -1);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compareTo(fieldName, value, -1, 0);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return string(fieldName, value, casing, true);
    }

    /** A string field that is not "" (null is not empty, as in Realm). */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        Field f = field(fieldName, STRING);
        return add(o -> !"".equals(Store.get(f, o)));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        Field f = Store.field(clazz, fieldName);
        if (f.getType().isPrimitive()) throw new IllegalArgumentException("Field '" + fieldName + "' is not nullable.");
        return add(o -> Store.get(f, o) != null);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) throw new UnsupportedOperationException("Unbalanced parentheses: endGroup() without beginGroup().");
        return add(compile(groups.pop()));
    }

    public RealmQuery<E> or() {
        if (groups.peek().last().isEmpty()) throw new UnsupportedOperationException("Missing left-hand side of OR");
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    private static Store.Cond compile(Group g) {
        List<Store.Cond[]> terms = new ArrayList<>();
        for (List<Store.Cond> t : g.terms) {
            if (t.isEmpty() && g.terms.size() > 1) throw new UnsupportedOperationException("Missing right-hand side of OR");
            terms.add(t.toArray(new Store.Cond[0]));
        }
        return o -> {
            for (Store.Cond[] t : terms) {
                boolean all = true;
                for (Store.Cond c : t) if (!(all = c.test(o))) break;
                if (all) return true;
            }
            return false;
        };
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** A stable sort: after an earlier sort, that order stays among equal values of this field. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field f = Store.field(clazz, fieldName);
        if (kind(f.getType()) == 0) throw new IllegalArgumentException("Field '" + fieldName + "': sort is not supported on this type.");
        int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
        ops.add(rows -> {
            List<Object[]> keyed = new ArrayList<>(rows.size());
            for (RealmObject o : rows) keyed.add(new Object[]{o, Store.get(f, o)});
            keyed.sort((a, b) -> sign * compareValues(a[1], b[1]));
            List<RealmObject> out = new ArrayList<>(keyed.size());
            for (Object[] k : keyed) out.add((RealmObject) k[0]);
            return out;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        ops.add(rows -> rows.size() > limit ? new ArrayList<>(rows.subList(0, (int) limit)) : rows);
        return this;
    }

    /** Live results: they re-run this query when read after the store changed. */
    public RealmResults<E> findAll() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Unbalanced parentheses: beginGroup() without endGroup().");
        Group root = groups.peek();
        Store.Cond cond = root.terms.size() == 1 && root.last().isEmpty() ? null : compile(root);
        return new RealmResults<>(clazz, base, cond, new ArrayList<>(ops));
    }

    /** As findAll(): the in-memory results are loaded when first read. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        RealmResults<E> r = findAll();
        return r.isEmpty() ? null : r.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
