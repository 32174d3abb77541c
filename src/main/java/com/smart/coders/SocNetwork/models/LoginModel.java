package com.smart.coders.SocNetwork.models;

/**
 * Plain response object that is not stored in Realm. isDone and setDone read and write the success
 * field. A successful sign in also carries the session token and the signed-in user's id.
 */
public class LoginModel {
    boolean success;
    String message;
    String token;
    int id;

    public boolean isDone() {
        return success;
    }

    public void setDone(boolean done) {
        success = done;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
