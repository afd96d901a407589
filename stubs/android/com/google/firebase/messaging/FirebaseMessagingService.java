// Stand-in for the push SDK's service (Firebase Cloud Messaging): the registry serves it only built on AndroidX,
// which this support-library app can't take. Only the members the app calls; the push host calls the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** The push host gave this device a new token. */
    public void onNewToken(String token) {
    }

    /** The push host delivered a message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
