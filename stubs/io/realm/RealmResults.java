package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Realm's RealmResults: the rows a query found, as they were then, so that they can
 * be iterated while rows are deleted.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {
    /**
     * Adding to this list works, whereas Realm's RealmResults throws
     * UnsupportedOperationException.
     */
    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
