package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Realm Java 0.8x's io.realm.annotations.PrimaryKey. Marks the field that
 * copyToRealmOrUpdate matches stored objects by. Kept at run time, because the stand-in Realm
 * finds the key of a model without a proxy by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
