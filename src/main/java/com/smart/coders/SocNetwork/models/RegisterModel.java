/*
 * Plain, non-Realm result of a register call: a success flag and a message; isDone and setDone
 * read and write the field named success.
 */
package com.smart.coders.SocNetwork.models;

public class RegisterModel {
    boolean success;
    String message;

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
}
