package io.realm;

import com.smart.coders.SocNetwork.models.ConversationsModel;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;

/**
 * Stand-in for the mediator that Realm Java 0.8x's annotation processor generates: it names the
 * models that have a proxy in io.realm (ConversationsModelRealmProxy) and hands Realm's calls on
 * to that proxy. Every other model is stored by the stand-in Realm as a plain object.
 */
final class DefaultRealmModuleMediator {

    static boolean hasProxy(Class<?> clazz) {
        return clazz.equals(ConversationsModel.class);
    }

    /**
     * Makes each proxied model's table if the file lacks it, checks it, and keeps the column
     * indices in the schema; a table that does not match throws RealmMigrationNeededException.
     */
    static void openTables(ImplicitTransaction transaction, RealmSchema schema) {
        ConversationsModelRealmProxy.initTable(transaction);
        schema.putColumnInfo(ConversationsModel.class, ConversationsModelRealmProxy.validateTable(transaction));
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copyOrUpdate(Realm realm, E object, boolean update) {
        if (object instanceof ConversationsModel) {
            return (E) ConversationsModelRealmProxy.copyOrUpdate(realm, (ConversationsModel) object, update, new HashMap<RealmObject, RealmObjectProxy>());
        }
        throw new IllegalArgumentException(object.getClass() + " has no proxy");
    }

    static <E extends RealmObject> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        if (clazz.equals(ConversationsModel.class)) {
            return clazz.cast(new ConversationsModelRealmProxy(columnInfo));
        }
        throw new IllegalArgumentException(clazz + " has no proxy");
    }
}
