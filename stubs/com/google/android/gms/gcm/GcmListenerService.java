package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmListenerService, which no
 * registry here serves. A push is delivered by starting the service with an Intent whose extras
 * are the push data: the "from" extra names the sender and every other extra is handed on to
 * onMessageReceived as the data bundle.
 */
public class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of a sticky service brings a null intent: there is no push in it.
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called once for each push, with the sender and the push data.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
