package io.realm.internal;

/**
 * Stand-in for Realm Java 0.8x's io.realm.internal.Row: the values of one table row, one per
 * column (Long for integer columns, String for string columns, null for a column null). Once
 * the row is removed from its table it is detached, and reading or writing it throws as Realm does.
 */
public class Row {

    private final Table table;
    private final Object[] values;
    private boolean attached = true;

    Row(Table table, Object[] values) {
        this.table = table;
        this.values = values;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The row's place in its table, or -1 once it is removed.
     */
    public long getIndex() {
        return table.indexOf(this);
    }

    public boolean isAttached() {
        return attached;
    }

    public long getLong(long columnIndex) {
        return (Long) values()[(int) columnIndex];
    }

    public String getString(long columnIndex) {
        return (String) values()[(int) columnIndex];
    }

    public void setLong(long columnIndex, long value) {
        values()[(int) columnIndex] = value;
    }

    public void setString(long columnIndex, String value) {
        values()[(int) columnIndex] = value;
    }

    public void setNull(long columnIndex) {
        values()[(int) columnIndex] = null;
    }

    void detach() {
        attached = false;
    }

    private Object[] values() {
        if (!attached) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        return values;
    }
}
