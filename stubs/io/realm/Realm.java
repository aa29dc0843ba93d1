package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm (which needs native code the JVM lacks): an in-memory object store that
 * lives for the process, one per app files directory. The objects it hands out are the stored
 * ones, so a setter changes the row; listeners hear, on the main looper, of each commit that
 * changed their object.
 */
public class Realm {
    static class Store {
        final Map<Class<?>, List<RealmModel>> tables = new HashMap<Class<?>, List<RealmModel>>();

        synchronized List<RealmModel> table(Class<?> cls) {
            List<RealmModel> table = tables.get(cls);
            if (table == null) {
                table = new ArrayList<RealmModel>();
                tables.put(cls, table);
            }
            return table;
        }

        /** As in Realm, the links of other rows to a deleted object read null from then on. */
        synchronized void unlink(RealmModel deleted) {
            for (List<RealmModel> table : tables.values()) {
                for (RealmModel row : table) {
                    for (Class<?> c = row.getClass(); c != null; c = c.getSuperclass()) {
                        for (Field f : c.getDeclaredFields()) {
                            try {
                                f.setAccessible(true);
                                if (f.getType() == deleted.getClass() && f.get(row) == deleted) {
                                    f.set(row, null);
                                }
                            } catch (ReflectiveOperationException | RuntimeException e) {
                                // a field that can't be read holds no link
                            }
                        }
                    }
                }
            }
        }
    }

    private static final Map<String, Store> stores = new HashMap<String, Store>();
    private static Store current;
    private static final ThreadLocal<Realm> instances = new ThreadLocal<Realm>();

    private final Store store;
    private int opened;
    private Map<RealmObject, List<Object>> before;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();
        current = stores.get(dir);
        if (current == null) {
            current = new Store();
            stores.put(dir, current);
        }
        instances.remove();
    }

    public static Realm getDefaultInstance() {
        Realm realm = instances.get();
        if (realm == null || realm.store != current) {
            if (current == null) {
                throw new IllegalStateException("Call Realm.init(Context) first");
            }
            realm = new Realm(current);
            instances.set(realm);
        }
        realm.opened++;
        return realm;
    }

    public void close() {
        if (--opened <= 0 && instances.get() == this) {
            instances.remove();
        }
    }

    public boolean isInTransaction() {
        return before != null;
    }

    /**
     * Realm throws when this thread is already in a write transaction and waits for the write
     * lock. A second call here instead takes a new snapshot, and only objects that have listeners
     * at this moment are watched.
     */
    public void beginTransaction() {
        before = new IdentityHashMap<RealmObject, List<Object>>();
        synchronized (store) {
            for (List<RealmModel> table : store.tables.values()) {
                for (RealmModel row : table) {
                    if (row instanceof RealmObject && !((RealmObject) row).listeners.isEmpty()) {
                        before.put((RealmObject) row, values(row));
                    }
                }
            }
        }
    }

    /**
     * Realm throws when there is no transaction to commit; here that call does nothing.
     */
    public void commitTransaction() {
        Map<RealmObject, List<Object>> snapshot = before;
        before = null;
        if (snapshot == null) {
            return;
        }
        // Realm posts to the looper of the thread that added the listener; this stub always uses
        // the main looper.
        Handler main = new Handler(Looper.getMainLooper());
        for (final Map.Entry<RealmObject, List<Object>> e : snapshot.entrySet()) {
            if (!values(e.getKey()).equals(e.getValue())) {
                for (final RealmChangeListener listener : new ArrayList<RealmChangeListener>(e.getKey().listeners)) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (e.getKey().listeners.contains(listener)) {
                                listener.onChange(e.getKey());
                            }
                        }
                    });
                }
            }
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> cls) {
        synchronized (store) {
            return new RealmQuery<E>((List<E>) store.table(cls));
        }
    }

    /**
     * No transaction is needed here, while Realm throws when an object is created outside one.
     */
    public <E extends RealmModel> E createObject(Class<E> cls) {
        try {
            return copyToRealm(cls.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the new object's primary key, its "id" field. */
    public <E extends RealmModel> E createObject(Class<E> cls, Object primaryKey) {
        // A duplicate key is accepted, where Realm throws RealmPrimaryKeyConstraintException.
        E object = createObject(cls);
        try {
            Field id = field(cls, "id");
            Object key = primaryKey;
            if (primaryKey instanceof Number) {
                Number n = (Number) primaryKey;
                key = id.getType() == Integer.class || id.getType() == int.class ? (Object) n.intValue() : (Object) n.longValue();
            }
            id.set(object, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /**
     * Realm stores a managed copy and returns that. Here the given object itself goes into the
     * table, so the caller's reference is the stored row.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (store) {
            List<RealmModel> table = store.table(object.getClass());
            if (!table.contains(object)) {
                table.add(object);
            }
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = store;
        }
        return object;
    }

    public void delete(Class<? extends RealmModel> cls) {
        synchronized (store) {
            for (RealmModel row : store.table(cls)) {
                if (row instanceof RealmObject) {
                    ((RealmObject) row).store = null;
                }
            }
            store.table(cls).clear();
        }
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    /** The value of a field, or of a link path such as "handringDto.key" (null past a null link). */
    static Object get(Object row, String path) {
        try {
            Object value = row;
            for (String name : path.split("\\.")) {
                if (value == null) {
                    return null;
                }
                value = field(value.getClass(), name).get(value);
            }
            return value;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Object> values(Object row) {
        List<Object> values = new ArrayList<Object>();
        for (Field f : row.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                try {
                    values.add(f.get(row));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }
}
