package io.realm;

/**
 * Stand-in for Realm Java 0.8x's io.realm.Sort: the order of RealmQuery.findAllSorted.
 */
public enum Sort {
    DESCENDING
}
