package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's RealmObject: an object of the in-memory store (see Realm), whose listeners
 * hear of each commit that changed it.
 */
public abstract class RealmObject implements RealmModel {
    transient Realm.Store store;
    final transient List<RealmChangeListener> listeners = new ArrayList<RealmChangeListener>();

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add(listener);
    }

    public final void removeChangeListeners() {
        listeners.clear();
    }

    public final void deleteFromRealm() {
        // Realm throws here for an unmanaged object; this stub just returns.
        if (store != null) {
            store.table(getClass()).remove(this);
            store.unlink(this);
            store = null;
        }
    }
}
