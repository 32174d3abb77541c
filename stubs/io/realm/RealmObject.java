package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmObject, the base of every model. realm is the Realm
 * that holds the object (null while it is a plain, unmanaged object); row is the table row behind
 * a proxy (io.realm.&lt;Model&gt;RealmProxy), null for a stored model without a proxy. Both are
 * transient, so Gson neither writes nor reads them.
 */
public abstract class RealmObject {

    protected transient Row row;
    protected transient Realm realm;

    /**
     * Deletes the object from its Realm; must run inside a transaction. An unmanaged object
     * throws IllegalStateException, as in Realm.
     */
    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.remove(this);
    }

    /**
     * True while the object is stored in an open Realm.
     */
    public boolean isValid() {
        return realm != null && realm.isOpen() && (row == null || row.isAttached());
    }
}
