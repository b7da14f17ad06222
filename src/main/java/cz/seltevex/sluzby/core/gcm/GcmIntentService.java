/*
 * IntentService with a helper that takes a notification's title and body from the message bundle's
 * key1 and key2 entries and posts an auto-cancelling notification through the system
 * NotificationManager. Every notification uses the same fixed id, so a new one replaces the one
 * already shown.
 */
package cz.seltevex.sluzby.core.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cz.seltevex.sluzby.core.R;

public class GcmIntentService extends IntentService {
    /**
     * The fixed id passed to notify means a later notification overwrites an earlier one that is
     * still displayed.
     */
    public static final int NOTIFICATION_ID = 45;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    private void sendNotification(Bundle msg) {
        buildNotification(msg);
    }

    private void buildNotification(Bundle msg) {
        String title = msg.getString("key1");
        String body = msg.getString("key2");
        
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_done)
                .build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

}
