package com.smart.coders.SocNetwork.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The server's answer to an action: a done flag and a message. It is a Realm object with no
 * primary key, so DisclaimerFragment can keep the terms text it carries; each copyToRealm adds a
 * row. The done flag travels as the JSON key "success", like RegisterModel's.
 */
public class ResponseModel extends RealmObject {
    @SerializedName("success")
    private boolean done;
    private String message;

    public boolean isDone() {
        return done;
    }

    public String getMessage() {
        return message;
    }
}
