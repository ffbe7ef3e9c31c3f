// Stand-in for Realm (an in-memory object store): one process-wide store behind cheap handles.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/** Holds deep copies of inserted objects. One write transaction at a time; cancel undoes it. */
public class Realm implements Closeable {
    /**
     * Queries hand out these very rows, so setting a field on a result changes the store at once,
     * even outside a transaction, where Realm throws on changing a managed object.
     */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    /** Undo data of the running transaction. */
    private static Map<Class<?>, List<Object>> savedRows;
    private static Map<Object, Object> savedValues;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * Does nothing, and handles work without it, while Realm needs init before getDefaultInstance
     * and throws otherwise.
     */
    public static void init(Context context) {
    }

    /**
     * Handles and the objects they give may be used from any thread; Realm confines both to the
     * thread that opened them and throws elsewhere.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Cancels a transaction this handle left open. */
    @Override
    public void close() {
        if (inTransaction && WRITE.isHeldByCurrentThread()) {
            cancelTransaction();
        }
    }

    public void beginTransaction() {
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        WRITE.lock();
        inTransaction = true;
        savedRows = new HashMap<>();
        savedValues = new IdentityHashMap<>();
        synchronized (STORE) {
            STORE.forEach((type, rows) -> {
                savedRows.put(type, new ArrayList<>(rows));
                rows.forEach(o -> savedValues.put(o, copy(o, true)));
            });
        }
    }

    public void commitTransaction() {
        checkWrite();
        savedRows = null;
        savedValues = null;
        inTransaction = false;
        WRITE.unlock();
    }

    public void cancelTransaction() {
        checkWrite();
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(savedRows);
            savedValues.forEach((o, saved) -> fill(saved, o, false, true));
        }
        commitTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Stores a copy; throws if an object with the same primary key is stored. */
    public void insert(RealmObject object) {
        put(object, false);
    }

    /** Stores a copy, or overwrites the stored object with the same primary key. */
    public void insertOrUpdate(RealmObject object) {
        put(object, true);
    }

    public void deleteAll() {
        checkWrite();
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        return copyFromRealm(Collections.singletonList(realmObject)).get(0);
    }

    /** Detached deep copies, in an ArrayList. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E o : realmObjects) {
            if (o == null || !o.isManaged()) {
                throw new IllegalArgumentException("Not a managed object");
            }
            copies.add(copy(o, false));
        }
        return copies;
    }

    private void put(RealmObject object, boolean update) {
        checkWrite();
        // Linked objects are copied inside the row but not added under their own class, so where()
        // on that class will not find them; Realm stores them too.
        Object row = copy(object, true);
        synchronized (STORE) {
            List<Object> rows = STORE.computeIfAbsent(row.getClass(), t -> new ArrayList<>());
            for (Field key : fields(row.getClass())) {
                for (Object old : key.isAnnotationPresent(PrimaryKey.class) ? rows : List.of()) {
                    if (Objects.equals(read(key, old), read(key, row))) {
                        if (!update) {
                            throw new IllegalArgumentException("Primary key exists: " + read(key, row));
                        }
                        fill(row, old, false, true);
                        return;
                    }
                }
            }
            rows.add(row);
        }
    }

    static void checkWrite() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction");
        }
    }

    static void remove(Object o) {
        checkWrite();
        synchronized (STORE) {
            STORE.getOrDefault(o.getClass(), new ArrayList<>()).removeIf(row -> row == o);
        }
    }

    static List<Object> rows(Class<?> clazz) {
        synchronized (STORE) {
            return new ArrayList<>(STORE.getOrDefault(clazz, List.of()));
        }
    }

    /** The instance fields of a model class and of its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> found = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    found.add(f);
                }
            }
        }
        return found;
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives `to` the field values of `from`: deep copies when `deep`, else the same values. */
    private static void fill(Object from, Object to, boolean deep, boolean managed) {
        try {
            for (Field f : fields(from.getClass())) {
                f.set(to, deep ? copyValue(f.get(from), managed) : f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Deep copy through fields, linked objects and RealmList elements. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T src, boolean managed) {
        try {
            Constructor<?> constructor = src.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject dst = (RealmObject) constructor.newInstance();
            dst.managed = managed;
            fill(src, dst, true, managed);
            return (T) dst;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object v, boolean managed) {
        if (v instanceof RealmObject) {
            return copy(v, managed);
        }
        if (v instanceof Date d) {
            return new Date(d.getTime());
        }
        if (v instanceof RealmList<?> list) {
            RealmList<Object> out = new RealmList<>();
            for (Object e : list) {
                out.add(copyValue(e, managed));
            }
            return out;
        }
        return v;
    }
}
