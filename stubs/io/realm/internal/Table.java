package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm Java 0.8x's io.realm.internal.Table: one table of a Realm file, held in
 * memory. Columns have a name, a type, a nullable flag and an optional search index; rows keep
 * their insertion order, and a removed row is detached.
 */
public class Table {

    private static final long NO_MATCH = -1;
    private static final long NO_PRIMARY_KEY = -2;

    private static final class Column {
        final String name;
        final RealmFieldType type;
        final boolean nullable;
        boolean indexed;

        Column(String name, RealmFieldType type, boolean nullable) {
            this.name = name;
            this.type = type;
            this.nullable = nullable;
        }
    }

    private final String name;
    private final List<Column> columns = new ArrayList<Column>();
    private final List<Row> rows = new ArrayList<Row>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        columns.add(new Column(name, type, isNullable));
        return columns.size() - 1;
    }

    public void addSearchIndex(long columnIndex) {
        columns.get((int) columnIndex).indexed = true;
    }

    public boolean hasSearchIndex(long columnIndex) {
        return columns.get((int) columnIndex).indexed;
    }

    public void setPrimaryKey(String columnName) {
        primaryKey = getColumnIndex(columnName);
    }

    /**
     * The index of the primary key column, or -2 when the table has none.
     */
    public long getPrimaryKey() {
        return primaryKey;
    }

    public long getColumnCount() {
        return columns.size();
    }

    public String getColumnName(long columnIndex) {
        return columns.get((int) columnIndex).name;
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return columns.get((int) columnIndex).type;
    }

    public boolean isColumnNullable(long columnIndex) {
        return columns.get((int) columnIndex).nullable;
    }

    /**
     * The index of the named column, or -1 when there is none.
     */
    public long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public long size() {
        return rows.size();
    }

    /**
     * The index of the first row whose integer column holds value, or -1.
     */
    public long findFirstLong(long columnIndex, long value) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getLong(columnIndex) == value) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    /**
     * Adds a row at the end: integer columns start at 0, nullable columns at null, other string
     * columns empty. Returns its index.
     */
    public long addEmptyRow() {
        Object[] values = new Object[columns.size()];
        for (int i = 0; i < values.length; i++) {
            Column column = columns.get(i);
            if (!column.nullable) {
                values[i] = column.type == RealmFieldType.INTEGER ? (Object) 0L : "";
            }
        }
        rows.add(new Row(this, values));
        return rows.size() - 1;
    }

    /**
     * Removes the row; the rows after it move up one place and the removed one is detached.
     */
    public void remove(long rowIndex) {
        rows.remove((int) rowIndex).detach();
    }

    long indexOf(Row row) {
        return rows.indexOf(row);
    }
}
