package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID, which no registry here
 * serves. getToken makes a random registration token the first time it is asked for a sender and
 * scope, keeps it in this app's SharedPreferences and gives the same token afterwards, so a token
 * lives as long as the install.
 */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The tokens live in SharedPreferences, so every instance of one app sees the same ones.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The registration token of this install for the sender and scope. IOException is part of the
     * contract (a network failure there); no network is used here.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = mPrefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
                mPrefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
