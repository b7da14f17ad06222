/*
 * Shows one pushed message: the title extra becomes the activity title and the body extra fills
 * the text view. The first intent and any later one delivered to the running instance both go
 * through showNotification, so the newest message replaces what is on screen.
 */
package cz.seltevex.sluzby.smartfilip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cz.seltevex.sluzby.smartfilip.R;

/**
 * Shows a push message: TITLE_EXTRA as the title, BODY_EXTRA as the text. Started single-top, so
 * a newer push replaces the shown one.
 */
public class NotificationDetailActivity extends BarActivity {

    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    public static final String BODY_EXTRA = "BODY_EXTRA";

    private TextView bodyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        BaseMenuActivity.setupBar(this, true);
        bodyTextView = (TextView) findViewById(R.id.notificationBodyTextView);
        showNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest message rather than at the one that created the
        // activity.
        setIntent(intent);
        showNotification(intent);
    }

    private void showNotification(Intent intent) {
        setTitle(intent.getStringExtra(TITLE_EXTRA));
        bodyTextView.setText(intent.getStringExtra(BODY_EXTRA));
    }
}
