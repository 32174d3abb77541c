package io.realm.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm Java 0.8x's io.realm.internal.ImplicitTransaction: the group of tables of
 * one Realm file, kept in memory. getTable makes a table the first time its name is asked for.
 */
public class ImplicitTransaction {

    private final String path;
    private final Map<String, Table> tables = new HashMap<String, Table>();

    public ImplicitTransaction(String path) {
        this.path = path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return path;
    }
}
