/*
 * Fetches a GCM registration token for the configured sender ID, retrying on IOException, and
 * uploads it through UsersAPI.updateRegID. After a successful upload, the token and a true flag
 * are saved through Utils; after a failed upload, the flag is set to false. If no token was
 * obtained, nothing is uploaded or saved.
 */
package com.smart.coders.SocNetwork.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.smart.coders.SocNetwork.R;
import com.smart.coders.SocNetwork.api.APIService;
import com.smart.coders.SocNetwork.api.UsersAPI;
import com.smart.coders.SocNetwork.helpers.Utils;
import com.smart.coders.SocNetwork.models.ResponseModel;

import java.io.IOException;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private Context mContext;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;

        // Locking on the interned TAG constant makes token fetches from all instances of this
        // service in the process run one at a time.
        synchronized (TAG) {
            Random random = new Random();
            String token = null;
            InstanceID instanceID = InstanceID.getInstance(this);
            String GcmSenderId = getResources().getString(R.string.gcmSenderId);
            Utils.L("service not started 2");
            // Try to generate a new one
            long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

            // The loop makes at most five getToken calls. With four failures and then a success,
            // it sleeps four times. After a fifth failure it exits without sleeping, and token
            // stays null. An interrupt during the sleep also ends the loop.
            for (int i = 1; i <= MAX_ATTEMPTS; i++) {
                try {
                    token = instanceID.getToken(GcmSenderId, "GCM", null);
                    break;
                } catch (IOException ex) {
                    Utils.L("Failed to complete token refresh " + ex.getMessage());
                    if (i == MAX_ATTEMPTS) {
                        break;
                    }
                    try {
                        Thread.sleep(backoff);
                    } catch (InterruptedException e1) {
                        // Interrupted while waiting - give up.
                        break;
                    }
                }
            }

            Utils.L("GCM Registration Token received: " + (token != null));

            // Send the token to the server.
            sendRegistrationToServer(token);

        }
    }

    /**
     * Upload Token to our server
     * @param token
     */
    private void sendRegistrationToServer(final String token) {
        if (token != null) {
            UsersAPI service = APIService.createService(UsersAPI.class, Utils.getToken(this), "https://www.app-backend.example/Backend/");
            // The upload is asynchronous, so onHandleIntent can return before success or failure
            // runs.
            service.updateRegID(token, new Callback<ResponseModel >() {
                @Override
                public void success(ResponseModel responseModel, Response response) {
                    Utils.setSharedPrefToken(token, mContext);
                    Utils.setSharedPref(true, mContext);
                }

                @Override
                public void failure(RetrofitError error) {
                    Utils.setSharedPref(false, mContext);
                }
            });
        }
    }
}
