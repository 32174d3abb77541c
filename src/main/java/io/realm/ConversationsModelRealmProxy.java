/*
 * Maps ConversationsModel objects onto rows of the Realm table "class_ConversationsModel", with
 * ten columns keyed by the integer ConversationID. Static methods create or check that table's
 * schema, build objects from JSON or from plain in-memory instances, and make detached copies;
 * instance getters and setters read and write the bound row directly. validateTable (or initTable
 * on a fresh file) must run first, because the ColumnInfo it returns holds the column indices that
 * every accessor uses. A proxy works only after its inherited realm and row fields have been set,
 * as the copy and JSON paths do right after construction.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.smart.coders.SocNetwork.models.ConversationsModel;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores no field values of its own: each override of a ConversationsModel accessor goes straight
 * to the row, so two proxies bound to the same row see the same data.
 */
public class ConversationsModelRealmProxy extends ConversationsModel
        implements RealmObjectProxy{

    /**
     * Persisted field names, in the same order that initTable adds the columns; wrapped as
     * unmodifiable so callers of getFieldNames cannot alter the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("ConversationID");
        fieldNames.add("Status");
        fieldNames.add("MessageDate");
        fieldNames.add("LastMessage");
        fieldNames.add("RecipientFullName");
        fieldNames.add("RecipientUserName");
        fieldNames.add("RecipientImage");
        fieldNames.add("UserStatus");
        fieldNames.add("UnreadMessageCounter");
        fieldNames.add("RecipientID");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices resolved for this table; they are looked up by name, so the accessors stay
     * correct even if the file orders its columns differently.
     */
    private final ConversationsModelColumnInfo columnInfo;

    /**
     * The argument must really be a ConversationsModelColumnInfo, or the cast throws
     * ClassCastException; callers here pass realm.schema.getColumnInfo(ConversationsModel.class).
     */
    ConversationsModelRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ConversationsModelColumnInfo) columnInfo;
    }

    /**
     * Integer columns are stored as long, and the narrowing cast keeps only the low 32 bits: a
     * stored 4294967297 would read back as 1. The setters widen int values, so values written
     * through this class round-trip exactly.
     */
    @SuppressWarnings("cast")
    public int getConversationID() {
        // Checks the owning Realm before touching the row; each accessor below starts the same
        // way.
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.ConversationIDIndex);
    }

    public void setConversationID(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.ConversationIDIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public String getStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.StatusIndex);
    }

    /**
     * String columns are created nullable in initTable, so a null argument clears the cell with
     * setNull rather than being passed to setString.
     */
    public void setStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.StatusIndex);
            return;
        }
        row.setString(columnInfo.StatusIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getMessageDate() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.MessageDateIndex);
    }

    public void setMessageDate(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.MessageDateIndex);
            return;
        }
        row.setString(columnInfo.MessageDateIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getLastMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.LastMessageIndex);
    }

    public void setLastMessage(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.LastMessageIndex);
            return;
        }
        row.setString(columnInfo.LastMessageIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getRecipientFullName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientFullNameIndex);
    }

    public void setRecipientFullName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientFullNameIndex);
            return;
        }
        row.setString(columnInfo.RecipientFullNameIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getRecipientUserName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientUserNameIndex);
    }

    public void setRecipientUserName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientUserNameIndex);
            return;
        }
        row.setString(columnInfo.RecipientUserNameIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getRecipientImage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.RecipientImageIndex);
    }

    public void setRecipientImage(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.RecipientImageIndex);
            return;
        }
        row.setString(columnInfo.RecipientImageIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public String getUserStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.UserStatusIndex);
    }

    public void setUserStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.UserStatusIndex);
            return;
        }
        row.setString(columnInfo.UserStatusIndex, (String) value);
    }

    /**
     * The unread counter is kept as a String column, not a number, matching its STRING type in
     * initTable and validateTable; any numeric parsing happens outside this class.
     */
    @SuppressWarnings("cast")
    public String getUnreadMessageCounter() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.UnreadMessageCounterIndex);
    }

    public void setUnreadMessageCounter(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.UnreadMessageCounterIndex);
            return;
        }
        row.setString(columnInfo.UnreadMessageCounterIndex, (String) value);
    }

    @SuppressWarnings("cast")
    public int getRecipientID() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.RecipientIDIndex);
    }

    /**
     * RecipientID is a non-nullable INTEGER column, so there is no null branch; an int argument
     * always has a value to write.
     */
    public void setRecipientID(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.RecipientIDIndex, (long) value);
    }

    /**
     * Returns the table, creating it with all ten columns on first use; an existing table is
     * returned as is with no checking, which is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ConversationsModel")) {
            // getTable on a missing name yields a new empty table, which is why the existence
            // check comes first and the columns are added only in this branch.
            Table table = transaction.getTable("class_ConversationsModel");
            // The third argument is the nullable flag: false for the two int fields, true for
            // every String field, which is what validateTable later demands.
            table.addColumn(RealmFieldType.INTEGER, "ConversationID", false);
            table.addColumn(RealmFieldType.STRING, "Status", true);
            table.addColumn(RealmFieldType.STRING, "MessageDate", true);
            table.addColumn(RealmFieldType.STRING, "LastMessage", true);
            table.addColumn(RealmFieldType.STRING, "RecipientFullName", true);
            table.addColumn(RealmFieldType.STRING, "RecipientUserName", true);
            table.addColumn(RealmFieldType.STRING, "RecipientImage", true);
            table.addColumn(RealmFieldType.STRING, "UserStatus", true);
            table.addColumn(RealmFieldType.STRING, "UnreadMessageCounter", true);
            table.addColumn(RealmFieldType.INTEGER, "RecipientID", false);
            // The primary key column gets a search index before it is made the key; validateTable
            // rejects a file whose ConversationID column has no search index.
            table.addSearchIndex(table.getColumnIndex("ConversationID"));
            table.setPrimaryKey("ConversationID");
            return table;
        }
        return transaction.getTable("class_ConversationsModel");
    }

    /**
     * Checks an existing file against the expected schema and returns the resolved column indices,
     * throwing RealmMigrationNeededException at the first mismatch. The checks run in a fixed
     * order: exact column count, then for each field presence, type and nullability, plus primary
     * key and index for ConversationID.
     */
    public static ConversationsModelColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ConversationsModel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ConversationsModel class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ConversationsModel");
        // Requires exactly 10 columns, so one extra column fails here even when all expected
        // fields are present.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        // Collects name-to-type pairs for columns 0 to 9; the count check above ensures these
        // indices exist.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Resolved before the per-field checks because the nullability tests below need the real
        // column index of each field.
        final ConversationsModelColumnInfo columnInfo = new ConversationsModelColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("ConversationID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ConversationID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ConversationID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ConversationID' in existing Realm file.");
        }
        // The int field must be non-nullable; a nullable INTEGER column would need a boxed Integer
        // in the model class.
        if (table.isColumnNullable(columnInfo.ConversationIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ConversationID' does support null values in the existing Realm file. Use corresponding boxed type for field 'ConversationID' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares column indices, so the key must be exactly the ConversationID column; a table
        // with no primary key fails here too.
        if (table.getPrimaryKey() != table.getColumnIndex("ConversationID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'ConversationID' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("ConversationID"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'ConversationID' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("Status")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'Status' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("Status") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'Status' in existing Realm file.");
        }
        // The reverse of the int rule: each String field must be nullable, since the setters write
        // null with setNull.
        if (!table.isColumnNullable(columnInfo.StatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'Status' is required. Either set @Required to field 'Status' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("MessageDate")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'MessageDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("MessageDate") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'MessageDate' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.MessageDateIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'MessageDate' is required. Either set @Required to field 'MessageDate' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("LastMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'LastMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("LastMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'LastMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.LastMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'LastMessage' is required. Either set @Required to field 'LastMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientFullName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientFullName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientFullName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientFullName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientFullNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientFullName' is required. Either set @Required to field 'RecipientFullName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientUserName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientUserName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientUserName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientUserName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientUserNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientUserName' is required. Either set @Required to field 'RecipientUserName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientImage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientImage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientImage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'RecipientImage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.RecipientImageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientImage' is required. Either set @Required to field 'RecipientImage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("UserStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'UserStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("UserStatus") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'UserStatus' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.UserStatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'UserStatus' is required. Either set @Required to field 'UserStatus' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("UnreadMessageCounter")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'UnreadMessageCounter' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("UnreadMessageCounter") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'UnreadMessageCounter' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.UnreadMessageCounterIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'UnreadMessageCounter' is required. Either set @Required to field 'UnreadMessageCounter' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("RecipientID")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'RecipientID' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("RecipientID") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'RecipientID' in existing Realm file.");
        }
        // Same non-nullable rule as ConversationID, but RecipientID is not required to be a key or
        // indexed.
        if (table.isColumnNullable(columnInfo.RecipientIDIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'RecipientID' does support null values in the existing Realm file. Use corresponding boxed type for field 'RecipientID' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Reaching this point means all ten fields passed; the returned info is what the proxy
        // constructor expects.
        return columnInfo;
    }

    /**
     * Same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_ConversationsModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes an object from a JSONObject. With update true, an existing row whose key
     * equals ConversationID is reused; otherwise a new row is created. Keys missing from the JSON
     * leave the row's current values untouched, while JSON nulls clear String fields and raise
     * IllegalArgumentException for the two int fields.
     */
    @SuppressWarnings("cast")
    public static ConversationsModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ConversationsModel obj = null;
        if (update) {
            Table table = realm.getTable(ConversationsModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 means no row with this primary key
            long rowIndex = -1L;
            // A missing or null ConversationID skips the lookup, so rowIndex stays -1 and the code
            // falls through to creating a new object.
            if (!json.isNull("ConversationID")) {
                // The key is looked up with getLong but written with getInt below; for a JSON
                // value of 42 both give the same key.
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("ConversationID"));
            }
            // A row was found: a proxy is bound to it directly, giving the same result as a query
            // for that key without creating anything.
            if (rowIndex != -1L) {
                obj = new ConversationsModelRealmProxy(realm.schema.getColumnInfo(ConversationsModel.class));
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        // Reached when update is false or no matching row exists; the creation branch chosen
        // depends on whether the JSON carries ConversationID.
        if (obj == null) {
            if (json.has("ConversationID")) {
                if (json.isNull("ConversationID")) {
                    obj = realm.createObject(ConversationsModel.class, null);
                } else {
                    obj = realm.createObject(ConversationsModel.class, (int) json.getInt("ConversationID"));
                }
            } else {
                // With no ConversationID key in the JSON, the object is created without an
                // explicit primary key value.
                obj = realm.createObject(ConversationsModel.class);
            }
        }
        // ConversationID is written again even when the row was found or created with it; for an
        // existing row this stores the same value, e.g. 42 over 42.
        if (json.has("ConversationID")) {
            if (json.isNull("ConversationID")) {
                throw new IllegalArgumentException("Trying to set non-nullable field ConversationID to null.");
            } else {
                obj.setConversationID((int) json.getInt("ConversationID"));
            }
        }
        // Each String field follows the same three cases: key absent leaves the value, JSON null
        // stores null, anything else is stored via getString.
        if (json.has("Status")) {
            if (json.isNull("Status")) {
                obj.setStatus(null);
            } else {
                obj.setStatus((String) json.getString("Status"));
            }
        }
        if (json.has("MessageDate")) {
            if (json.isNull("MessageDate")) {
                obj.setMessageDate(null);
            } else {
                obj.setMessageDate((String) json.getString("MessageDate"));
            }
        }
        if (json.has("LastMessage")) {
            if (json.isNull("LastMessage")) {
                obj.setLastMessage(null);
            } else {
                obj.setLastMessage((String) json.getString("LastMessage"));
            }
        }
        if (json.has("RecipientFullName")) {
            if (json.isNull("RecipientFullName")) {
                obj.setRecipientFullName(null);
            } else {
                obj.setRecipientFullName((String) json.getString("RecipientFullName"));
            }
        }
        if (json.has("RecipientUserName")) {
            if (json.isNull("RecipientUserName")) {
                obj.setRecipientUserName(null);
            } else {
                obj.setRecipientUserName((String) json.getString("RecipientUserName"));
            }
        }
        if (json.has("RecipientImage")) {
            if (json.isNull("RecipientImage")) {
                obj.setRecipientImage(null);
            } else {
                obj.setRecipientImage((String) json.getString("RecipientImage"));
            }
        }
        if (json.has("UserStatus")) {
            if (json.isNull("UserStatus")) {
                obj.setUserStatus(null);
            } else {
                obj.setUserStatus((String) json.getString("UserStatus"));
            }
        }
        if (json.has("UnreadMessageCounter")) {
            if (json.isNull("UnreadMessageCounter")) {
                obj.setUnreadMessageCounter(null);
            } else {
                obj.setUnreadMessageCounter((String) json.getString("UnreadMessageCounter"));
            }
        }
        // RecipientID, like ConversationID, cannot hold null, so a JSON null throws instead of
        // clearing the field.
        if (json.has("RecipientID")) {
            if (json.isNull("RecipientID")) {
                throw new IllegalArgumentException("Trying to set non-nullable field RecipientID to null.");
            } else {
                obj.setRecipientID((int) json.getInt("RecipientID"));
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into a newly created row, reading tokens in whatever order the keys
     * appear; it never looks up an existing row. Each value is consumed exactly once so the reader
     * stays on the next name.
     */
    @SuppressWarnings("cast")
    public static ConversationsModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row exists before any field is read, so a later exception leaves it in place with
        // whatever fields were set so far.
        ConversationsModel obj = realm.createObject(ConversationsModel.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("ConversationID")) {
                // The null token is consumed with skipValue before throwing or storing null,
                // keeping the reader positioned correctly for a caller that catches the exception.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field ConversationID to null.");
                } else {
                    obj.setConversationID((int) reader.nextInt());
                }
            } else if (name.equals("Status")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setStatus(null);
                } else {
                    obj.setStatus((String) reader.nextString());
                }
            } else if (name.equals("MessageDate")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setMessageDate(null);
                } else {
                    obj.setMessageDate((String) reader.nextString());
                }
            } else if (name.equals("LastMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setLastMessage(null);
                } else {
                    obj.setLastMessage((String) reader.nextString());
                }
            } else if (name.equals("RecipientFullName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientFullName(null);
                } else {
                    obj.setRecipientFullName((String) reader.nextString());
                }
            } else if (name.equals("RecipientUserName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientUserName(null);
                } else {
                    obj.setRecipientUserName((String) reader.nextString());
                }
            } else if (name.equals("RecipientImage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRecipientImage(null);
                } else {
                    obj.setRecipientImage((String) reader.nextString());
                }
            } else if (name.equals("UserStatus")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUserStatus(null);
                } else {
                    obj.setUserStatus((String) reader.nextString());
                }
            } else if (name.equals("UnreadMessageCounter")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUnreadMessageCounter(null);
                } else {
                    obj.setUnreadMessageCounter((String) reader.nextString());
                }
            } else if (name.equals("RecipientID")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field RecipientID to null.");
                } else {
                    obj.setRecipientID((int) reader.nextInt());
                }
            } else {
                // Unknown keys are skipped, including nested objects or arrays as a whole, so
                // extra JSON fields are ignored.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; reading continues only when every key inside was consumed by
        // one of the branches above.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed object holding the given object's data. An object already bound to a Realm
     * at the same path is returned unchanged. With update true and a row holding the same
     * ConversationID, that row is overwritten through update; in every other case copy creates a
     * new row. The cache maps each source object to the proxy made for it.
     */
    public static ConversationsModel copyOrUpdate(Realm realm, ConversationsModel object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Matching by path, not by identity, means any instance opened on the same file counts as
        // already managed, e.g. two Realm instances on one path.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        ConversationsModel realmObject = null;
        boolean canUpdate = update;
        // canUpdate starts as the caller's flag and turns false when no row has this key, which
        // sends control to copy instead.
        if (canUpdate) {
            Table table = realm.getTable(ConversationsModel.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Unlike the JSON path, the key is always searched, since getConversationID on an int
            // field cannot be null.
            long rowIndex = table.findFirstLong(pkColumnIndex, object.getConversationID());
            if (rowIndex != -1L) {
                realmObject = new ConversationsModelRealmProxy(realm.schema.getColumnInfo(ConversationsModel.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Recorded before update runs, so other lookups through the same cache map the
                // source object to this existing row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's ConversationID and copies all ten fields across; the
     * new proxy is cached under the source object first.
     */
    public static ConversationsModel copy(Realm realm, ConversationsModel newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The primary key value is passed at creation so the row is keyed from the start;
        // ConversationID is set again below to the same value.
        ConversationsModel realmObject = realm.createObject(ConversationsModel.class, newObject.getConversationID());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setConversationID(newObject.getConversationID());
        realmObject.setStatus(newObject.getStatus());
        realmObject.setMessageDate(newObject.getMessageDate());
        realmObject.setLastMessage(newObject.getLastMessage());
        realmObject.setRecipientFullName(newObject.getRecipientFullName());
        realmObject.setRecipientUserName(newObject.getRecipientUserName());
        realmObject.setRecipientImage(newObject.getRecipientImage());
        realmObject.setUserStatus(newObject.getUserStatus());
        realmObject.setUnreadMessageCounter(newObject.getUnreadMessageCounter());
        realmObject.setRecipientID(newObject.getRecipientID());
        return realmObject;
    }

    /**
     * Returns an unmanaged ConversationsModel holding the row's current values, or null when
     * realmObject is null or currentDepth exceeds maxDepth. The cache keeps one copy per source
     * row together with the smallest depth at which it was filled.
     */
    public static ConversationsModel createDetachedCopy(ConversationsModel realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        ConversationsModel standaloneObject;
        // Depth is compared inclusively: with maxDepth 0 a top-level call at depth 0 still copies,
        // while depth 1 returns null.
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<ConversationsModel> cachedObject = (CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                // A copy made at the same or a shallower depth is already complete for this call;
                // for example, cached at depth 1 and reached again at depth 2, it is returned
                // unchanged.
                if (currentDepth >= cachedObject.minDepth) {
                    return cachedObject.object;
                }
                // Reached at a shallower depth than before, e.g. cached at depth 3 and now at
                // depth 1: the same instance is reused and refilled, and minDepth drops to 1 so
                // later visits at depth 1 or more return it directly.
                standaloneObject = cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else {
                // First visit: the new copy is cached before its fields are filled, recorded at
                // the current depth.
                standaloneObject = new ConversationsModel();
                cache.put(realmObject, new CacheData(currentDepth, standaloneObject));
            }
            standaloneObject.setConversationID(realmObject.getConversationID());
            standaloneObject.setStatus(realmObject.getStatus());
            standaloneObject.setMessageDate(realmObject.getMessageDate());
            standaloneObject.setLastMessage(realmObject.getLastMessage());
            standaloneObject.setRecipientFullName(realmObject.getRecipientFullName());
            standaloneObject.setRecipientUserName(realmObject.getRecipientUserName());
            standaloneObject.setRecipientImage(realmObject.getRecipientImage());
            standaloneObject.setUserStatus(realmObject.getUserStatus());
            standaloneObject.setUnreadMessageCounter(realmObject.getUnreadMessageCounter());
            standaloneObject.setRecipientID(realmObject.getRecipientID());
            return standaloneObject;
        }
        return null;
    }

    /**
     * Overwrites every field except ConversationID on a row already found by that key, so the key
     * stays as it was and the row keeps its identity.
     */
    static ConversationsModel update(Realm realm, ConversationsModel realmObject, ConversationsModel newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setStatus(newObject.getStatus());
        realmObject.setMessageDate(newObject.getMessageDate());
        realmObject.setLastMessage(newObject.getLastMessage());
        realmObject.setRecipientFullName(newObject.getRecipientFullName());
        realmObject.setRecipientUserName(newObject.getRecipientUserName());
        realmObject.setRecipientImage(newObject.getRecipientImage());
        realmObject.setUserStatus(newObject.getUserStatus());
        realmObject.setUnreadMessageCounter(newObject.getUnreadMessageCounter());
        realmObject.setRecipientID(newObject.getRecipientID());
        return realmObject;
    }

    /**
     * Produces a one-line dump of all ten fields, e.g. "ConversationsModel =
     * [{ConversationID:7},{Status:null},...,{RecipientID:3}]", with String fields shown as null
     * when empty of a value.
     */
    @Override
    public String toString() {
        // Returns a fixed text instead of reading the row, so printing an object whose row is no
        // longer valid does not hit the accessors' validity checks.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ConversationsModel = [");
        stringBuilder.append("{ConversationID:");
        stringBuilder.append(getConversationID());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{Status:");
        stringBuilder.append(getStatus() != null ? getStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{MessageDate:");
        stringBuilder.append(getMessageDate() != null ? getMessageDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{LastMessage:");
        stringBuilder.append(getLastMessage() != null ? getLastMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientFullName:");
        stringBuilder.append(getRecipientFullName() != null ? getRecipientFullName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientUserName:");
        stringBuilder.append(getRecipientUserName() != null ? getRecipientUserName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientImage:");
        stringBuilder.append(getRecipientImage() != null ? getRecipientImage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{UserStatus:");
        stringBuilder.append(getUserStatus() != null ? getUserStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{UnreadMessageCounter:");
        stringBuilder.append(getUnreadMessageCounter() != null ? getUnreadMessageCounter() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{RecipientID:");
        stringBuilder.append(getRecipientID());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's identity (file path, table name, row index), not field values, so it agrees
     * with equals below; it changes if the row's index changes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17/31 combination: each part is folded in as 31 times the running result plus
        // that part's hash, with null strings counting as 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its halves; for a small index such as 5
        // the upper half is 0 and the result is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: same file path, same table name and
     * same row index; field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means a plain ConversationsModel with identical values is never
        // equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        ConversationsModelRealmProxy aConversationsModel = (ConversationsModelRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aConversationsModel.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aConversationsModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is the last test, once file and table are known to match, so equal indices in
        // different tables or files do not count.
        if (row.getIndex() != aConversationsModel.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds the resolved column index of each field, found by name in the table; validateTable
     * builds it and the proxy constructor receives it.
     */
    static final class ConversationsModelColumnInfo extends ColumnInfo {

        /**
         * One index per persisted field, final after construction, read by the getter and setter
         * of the matching field.
         */
        public final long ConversationIDIndex;
        public final long StatusIndex;
        public final long MessageDateIndex;
        public final long LastMessageIndex;
        public final long RecipientFullNameIndex;
        public final long RecipientUserNameIndex;
        public final long RecipientImageIndex;
        public final long UserStatusIndex;
        public final long UnreadMessageCounterIndex;
        public final long RecipientIDIndex;

        /**
         * Looks up each index by the given path, table and field name, and also records every
         * name-to-index pair in a map of 10 entries.
         */
        ConversationsModelColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(10);
            this.ConversationIDIndex = getValidColumnIndex(path, table, "ConversationsModel", "ConversationID");
            indicesMap.put("ConversationID", this.ConversationIDIndex);

            this.StatusIndex = getValidColumnIndex(path, table, "ConversationsModel", "Status");
            indicesMap.put("Status", this.StatusIndex);

            this.MessageDateIndex = getValidColumnIndex(path, table, "ConversationsModel", "MessageDate");
            indicesMap.put("MessageDate", this.MessageDateIndex);

            this.LastMessageIndex = getValidColumnIndex(path, table, "ConversationsModel", "LastMessage");
            indicesMap.put("LastMessage", this.LastMessageIndex);

            this.RecipientFullNameIndex = getValidColumnIndex(path, table, "ConversationsModel", "RecipientFullName");
            indicesMap.put("RecipientFullName", this.RecipientFullNameIndex);

            this.RecipientUserNameIndex = getValidColumnIndex(path, table, "ConversationsModel", "RecipientUserName");
            indicesMap.put("RecipientUserName", this.RecipientUserNameIndex);

            this.RecipientImageIndex = getValidColumnIndex(path, table, "ConversationsModel", "RecipientImage");
            indicesMap.put("RecipientImage", this.RecipientImageIndex);

            this.UserStatusIndex = getValidColumnIndex(path, table, "ConversationsModel", "UserStatus");
            indicesMap.put("UserStatus", this.UserStatusIndex);

            this.UnreadMessageCounterIndex = getValidColumnIndex(path, table, "ConversationsModel", "UnreadMessageCounter");
            indicesMap.put("UnreadMessageCounter", this.UnreadMessageCounterIndex);

            this.RecipientIDIndex = getValidColumnIndex(path, table, "ConversationsModel", "RecipientID");
            indicesMap.put("RecipientID", this.RecipientIDIndex);

            // Registers the name-to-index map with the ColumnInfo base class, so the indices can
            // also be found by field name rather than only through the fields above.
            setIndicesMap(indicesMap);
        }
    }
}
