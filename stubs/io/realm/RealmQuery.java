package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Realm's RealmQuery over the in-memory store; fields are named as in the class,
 * and a link path such as "handringDto.key" reads through the linked object.
 */
public class RealmQuery<E extends RealmModel> {
    private final List<E> rows;

    RealmQuery(List<E> rows) {
        this.rows = new ArrayList<E>(rows);
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (compare(Realm.get(rows.get(i), field), value) != 0) {
                rows.remove(i);
            }
        }
        return this;
    }

    /** Inclusive at both ends. */
    public RealmQuery<E> between(String field, Date from, Date to) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object v = Realm.get(rows.get(i), field);
            if (v == null || compare(v, from) < 0 || compare(v, to) > 0) {
                rows.remove(i);
            }
        }
        return this;
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(rows);
    }

    public RealmResults<E> findAllSorted(final String field, final Sort sort) {
        List<E> sorted = new ArrayList<E>(rows);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                int c = RealmQuery.compare(Realm.get(a, field), Realm.get(b, field));
                return sort == Sort.ASCENDING ? c : -c;
            }
        });
        return new RealmResults<E>(sorted);
    }

    /** The largest value of a number field, null when no row has one. */
    public Number max(String field) {
        Number max = null;
        for (E row : rows) {
            Number v = (Number) Realm.get(row, field);
            if (v != null && (max == null || compare(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }

    /** Nulls first; numbers by value whatever their boxed type; else by their own order. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
