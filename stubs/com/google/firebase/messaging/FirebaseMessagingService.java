// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: Firebase Messaging is not served by the
// registry, and pushes need Google's service. A run or test delivers a message by calling
// onMessageReceived on the service, as the host would. Only the members the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public FirebaseMessagingService() {
        super();
    }

    /** Called for each message that arrives; the subclass handles it. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
