package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmQuery: conditions on a model's stored fields, by
 * field name, all of which an object must meet. A field the model does not store throws
 * IllegalArgumentException when the condition is added, as in Realm.
 */
public class RealmQuery<E extends RealmObject> {

    private static final class Condition {
        final String fieldName;
        final Object value;
        final boolean equal;

        Condition(String fieldName, Object value, boolean equal) {
            this.fieldName = fieldName;
            this.value = value;
            this.equal = equal;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * A new query with the conditions of query, to which more can be added without changing it.
     */
    RealmQuery(RealmQuery<E> query) {
        this(query.realm, query.clazz);
        conditions.addAll(query.conditions);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, value, false);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(new RealmQuery<E>(this), null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        realm.checkField(clazz, fieldName);
        return new RealmResults<E>(new RealmQuery<E>(this), fieldName, sortOrder);
    }

    /**
     * The first matching object in stored order, or null when none matches.
     */
    public E findFirst() {
        List<E> found = find(null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The objects stored now that meet every condition, sorted by sortField in sortOrder (null
     * counting as the smallest value) unless sortField is null.
     */
    List<E> find(final String sortField, final Sort sortOrder) {
        realm.checkIfValid();
        List<E> found = new ArrayList<E>();
        for (E object : realm.findAll(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        if (sortField != null) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) realm.valueOf(a, sortField);
                    Object y = realm.valueOf(b, sortField);
                    int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return found;
    }

    private boolean matches(E object) {
        for (Condition condition : conditions) {
            if (Realm.sameValue(realm.valueOf(object, condition.fieldName), condition.value) != condition.equal) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean equal) {
        realm.checkField(clazz, fieldName);
        conditions.add(new Condition(fieldName, value, equal));
        return this;
    }
}
