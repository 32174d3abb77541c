package io.realm.internal;

import io.realm.RealmObject;

/**
 * Stand-in for Realm Java 0.8x's io.realm.internal.RealmObjectProxy: the marker of a model's
 * proxy class (io.realm.&lt;Model&gt;RealmProxy), whose accessors read and write a table row.
 */
public interface RealmObjectProxy {

    /**
     * An unmanaged copy made from a proxy, and the smallest depth at which it was made
     * (createDetachedCopy).
     */
    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
