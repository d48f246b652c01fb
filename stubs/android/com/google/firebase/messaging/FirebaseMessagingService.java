// Stand-in for Firebase Messaging's FirebaseMessagingService (the registry does not serve firebase-messaging).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A push service: subclasses override the two hooks, which receive delivered messages and new
 * registration tokens.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
