// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging); the real
// one receives pushes from the FCM servers through Google Play services.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A plain Service; a run delivers a push by calling onMessageReceived with a RemoteMessage.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
