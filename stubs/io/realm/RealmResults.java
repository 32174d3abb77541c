package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmResults: the objects that a query finds, as a
 * read-only list that stays up to date (each read runs the query again on the stored data, so
 * objects stored or removed later are seen, as with Realm's live results). where() starts a query
 * within these results.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<E>(query);
    }

    @Override
    public E get(int location) {
        return query.find(sortField, sortOrder).get(location);
    }

    @Override
    public int size() {
        return query.find(sortField, sortOrder).size();
    }

    /**
     * Walks the results as they are when the iteration starts.
     */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.find(sortField, sortOrder)).iterator();
    }
}
