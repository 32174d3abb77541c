package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm Java 0.8x's io.realm.Realm, kept in memory. There is one Realm per file path
 * for the life of the process: getInstance hands out that one and counts the references, close
 * gives one back, and the data stays when the count reaches 0, so every instance opened on a file
 * sees the same objects.
 * <p>
 * A model with a proxy in io.realm (see DefaultRealmModuleMediator) lives in a table of the
 * file's ImplicitTransaction: opening the Realm runs the proxy's initTable and validateTable,
 * copies go through its copyOrUpdate, and queries give proxies over the rows. Every other model is
 * stored as a plain object: a copy of its stored fields (not static, transient or @Ignore), with
 * linked models and RealmList fields stored along with it; queries give those stored objects, and
 * an update by @PrimaryKey writes into them.
 */
public final class Realm {

    private static final Map<String, Realm> REALMS = new HashMap<String, Realm>();

    private final RealmConfiguration configuration;
    private final ImplicitTransaction transaction;
    final RealmSchema schema = new RealmSchema();
    private final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();
    private int referenceCount;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.transaction = new ImplicitTransaction(configuration.getPath());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = REALMS.get(configuration.getPath());
        if (realm == null) {
            realm = new Realm(configuration);
            REALMS.put(configuration.getPath(), realm);
        }
        if (realm.referenceCount == 0) {
            DefaultRealmModuleMediator.openTables(realm.transaction, realm.schema);
        }
        realm.referenceCount++;
        return realm;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        checkIfValid();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        inTransaction = false;
    }

    /**
     * Stores a copy of object and returns the stored one; object itself stays unmanaged.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        return copyOrUpdate(object, false);
    }

    /**
     * Like copyToRealm, but an object whose primary key is already stored updates that one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkHasPrimaryKey(modelClass(object));
        return copyOrUpdate(object, true);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<E>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Gives back one reference; the Realm is closed once every getInstance has been matched.
     */
    public void close() {
        if (referenceCount > 0) {
            referenceCount--;
        }
    }

    boolean isOpen() {
        return referenceCount > 0;
    }

    /**
     * True once every getInstance has been matched by a close: the Realm can't be used then.
     */
    public boolean isClosed() {
        return !isOpen();
    }

    void checkIfValid() {
        if (referenceCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        return proxy(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        Row row = table.getUncheckedRow(table.addEmptyRow());
        if (primaryKeyValue != null) {
            row.setLong(table.getPrimaryKey(), ((Number) primaryKeyValue).longValue());
        }
        return proxy(clazz, row);
    }

    /**
     * Every stored object of clazz, in the order it was stored.
     */
    <E extends RealmObject> List<E> findAll(Class<E> clazz) {
        List<E> all = new ArrayList<E>();
        if (DefaultRealmModuleMediator.hasProxy(clazz)) {
            Table table = getTable(clazz);
            for (long i = 0; i < table.size(); i++) {
                all.add(proxy(clazz, table.getUncheckedRow(i)));
            }
        } else {
            for (RealmObject object : stored(clazz)) {
                all.add(clazz.cast(object));
            }
        }
        return all;
    }

    /**
     * Throws IllegalArgumentException, as Realm's queries do, when clazz stores no field of that
     * name.
     */
    void checkField(Class<? extends RealmObject> clazz, String fieldName) {
        if (DefaultRealmModuleMediator.hasProxy(clazz)) {
            columnIndex(clazz, fieldName);
        } else {
            field(clazz, fieldName);
        }
    }

    /**
     * The stored value of the named field: read from the row for a proxy, from the field for a
     * plain object.
     */
    Object valueOf(RealmObject object, String fieldName) {
        if (object.row != null) {
            long column = columnIndex(modelClass(object), fieldName);
            if (object.row.getTable().getColumnType(column) == RealmFieldType.INTEGER) {
                return object.row.getLong(column);
            }
            return object.row.getString(column);
        }
        return read(field(object.getClass(), fieldName), object);
    }

    void remove(RealmObject object) {
        checkInTransaction();
        if (object.row != null) {
            object.row.getTable().remove(object.row.getIndex());
            return;
        }
        for (Iterator<RealmObject> it = stored(object.getClass()).iterator(); it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
            }
        }
        object.realm = null;
    }

    /**
     * Integer values of any boxed type are equal when their numbers are.
     */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyOrUpdate(E object, boolean update) {
        if (object.realm == this) {
            return object;
        }
        if (DefaultRealmModuleMediator.hasProxy(modelClass(object))) {
            return DefaultRealmModuleMediator.copyOrUpdate(this, object, update);
        }
        Class<? extends RealmObject> clazz = object.getClass();
        List<RealmObject> stored = stored(clazz);
        Field key = primaryKey(clazz);
        RealmObject target = null;
        if (update && key != null) {
            Object value = read(key, object);
            for (RealmObject candidate : stored) {
                if (sameValue(read(key, candidate), value)) {
                    target = candidate;
                    break;
                }
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            target.realm = this;
            stored.add(target);
        }
        for (Field field : storedFields(clazz)) {
            write(field, target, copyValue(read(field, object), update));
        }
        return (E) target;
    }

    private Object copyValue(Object value, boolean update) {
        if (value instanceof RealmObject) {
            return copyOrUpdate((RealmObject) value, update);
        }
        if (value instanceof RealmList) {
            RealmList<RealmObject> copy = new RealmList<RealmObject>();
            for (Object element : (RealmList<?>) value) {
                copy.add(copyOrUpdate((RealmObject) element, update));
            }
            return copy;
        }
        return value;
    }

    private <E extends RealmObject> E proxy(Class<E> clazz, Row row) {
        E object = DefaultRealmModuleMediator.newInstance(clazz, schema.getColumnInfo(clazz));
        object.realm = this;
        object.row = row;
        return object;
    }

    private List<RealmObject> stored(Class<?> clazz) {
        List<RealmObject> stored = objects.get(clazz);
        if (stored == null) {
            stored = new ArrayList<RealmObject>();
            objects.put(clazz, stored);
        }
        return stored;
    }

    private long columnIndex(Class<? extends RealmObject> clazz, String fieldName) {
        Long index = schema.getColumnInfo(clazz).getIndicesMap().get(fieldName);
        if (index == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return index;
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkHasPrimaryKey(Class<? extends RealmObject> clazz) {
        boolean hasKey = DefaultRealmModuleMediator.hasProxy(clazz)
                ? getTable(clazz).getPrimaryKey() >= 0
                : primaryKey(clazz) != null;
        if (!hasKey) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RealmObject> modelClass(RealmObject object) {
        if (object instanceof RealmObjectProxy) {
            return (Class<? extends RealmObject>) object.getClass().getSuperclass();
        }
        return object.getClass();
    }

    /**
     * The fields that Realm stores: those of the model and its superclasses below RealmObject that
     * are not static, transient or @Ignore.
     */
    private static List<Field> storedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String fieldName) {
        for (Field field : storedFields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : storedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz + " needs a public no-arg constructor", e);
        }
    }
}
