package io.realm.exceptions;

/**
 * Stand-in for Realm Java 0.8x's io.realm.exceptions.RealmMigrationNeededException: thrown when
 * a model's proxy finds that the stored table does not match the model (validateTable).
 */
public class RealmMigrationNeededException extends RuntimeException {

    /**
     * canonicalRealmPath names the Realm file whose table failed the check.
     */
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
