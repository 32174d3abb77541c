package io.realm;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmFieldType: the types of table columns, here the two
 * that the proxies' columns use.
 */
public enum RealmFieldType {
    INTEGER,
    STRING
}
