/*
 * Turns each incoming push message into a system notification. A non-empty "url" in the data
 * payload makes a tap open the web view activity on that link with a back button; otherwise a tap
 * opens the notification detail activity showing the message body. Before notifying, the messages
 * cached on BaseMenuActivity are cleared and the body is stored as the application's last push
 * message.
 */
package cz.seltevex.sluzby.smartfilip.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.BaseMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.NotificationDetailActivity;
import cz.seltevex.sluzby.smartfilip.activity.WebViewActivity;

public class PushFirebaseService extends FirebaseMessagingService {

    public PushFirebaseService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // The current time, truncated to int, becomes the pending intent's request code, so
        // successive pushes get separate pending intents rather than overwriting one another's
        // extras.
        int requestID = (int) System.currentTimeMillis();

        Intent resultIntent = null;

        ArrayMap map = (ArrayMap) message.getData();

        String url = (String) map.get("url");
        // A data-only message carries no notification, and so no body.
        String body = message.getNotification() != null ? message.getNotification().getBody() : null;

        BaseMenuActivity.messages = null; // reset all cached messages

        /*
         * when url exists, link was sent in push notification. In contrary
         * case when url not exist, message was sent in push notification
         */
        if (!TextUtils.isEmpty(url)) {
            resultIntent = new Intent(this, WebViewActivity.class);
            // With these flags an existing instance of the activity on the back stack is reused,
            // and the activities above it are cleared.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("webUrlExtra", url);
            resultIntent.putExtra("has_back_button", true);
        } else {
            resultIntent = new Intent(this, NotificationDetailActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("TITLE_EXTRA", getString(R.string.messages_notifications));
            resultIntent.putExtra("BODY_EXTRA", body);
        }

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This can be null when the push carried data only.
        SluzbyApplication.setLastPushMessage(body);

        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_push)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 123, so a new push replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(123, notificationBuilder.build());

    }

}
