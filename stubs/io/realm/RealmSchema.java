package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmSchema: the column indices of each model that has a
 * proxy, as its validateTable found them when the Realm was opened.
 */
public final class RealmSchema {

    private final Map<Class<? extends RealmObject>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmObject>, ColumnInfo>();

    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        return columnInfos.get(clazz);
    }

    void putColumnInfo(Class<? extends RealmObject> clazz, ColumnInfo columnInfo) {
        columnInfos.put(clazz, columnInfo);
    }
}
