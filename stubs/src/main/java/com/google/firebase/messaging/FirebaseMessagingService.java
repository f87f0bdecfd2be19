// Plain stand-in for Firebase Cloud Messaging's service: no push service runs here; a caller hands messages to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called with each message delivered to this app.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when this app's messaging token changes.
     */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
