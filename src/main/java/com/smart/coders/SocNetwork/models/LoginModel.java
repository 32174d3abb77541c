package com.smart.coders.SocNetwork.models;

/**
 * The answer to a sign in: a register answer (done flag and message) that, when successful, also
 * carries the session token and the signed-in user's id.
 */
public class LoginModel extends RegisterModel {
    String token;
    int id;

    public String getToken() {
        return token;
    }

    public int getId() {
        return id;
    }
}
