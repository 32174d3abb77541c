package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm Java 0.8x's io.realm.RealmList: a plain list of models. Its public no-arg
 * constructor lets Gson fill one from a JSON array. A RealmList field of a model is copied element
 * by element when the model is stored.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
    }
}
