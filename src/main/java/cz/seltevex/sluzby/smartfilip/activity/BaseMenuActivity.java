package cz.seltevex.sluzby.smartfilip.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.BaseFragment;
import cz.seltevex.sluzby.smartfilip.fragments.FirmDetailFragment;
import cz.seltevex.sluzby.smartfilip.fragments.HomeFragment;
import cz.seltevex.sluzby.smartfilip.fragments.WebViewFragment;
import cz.seltevex.sluzby.smartfilip.fragments.dialogFragments.NotificationsDialogFragment;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

import java.util.List;

/**
 * Base of the menu activities: shows the screen of a menu item in R.id.menu_content, paints the
 * bars in the configured colours, hosts the shared eshop toolbar (in the layout) and opens the
 * notifications from its menu.
 */
public abstract class BaseMenuActivity extends BarActivity implements HomeFragment.MainPageClickListener {

    /**
     * The firm's messages, cached for the notifications dialog; null until loaded, and set back to
     * null by PushFirebaseService when a push arrives, so the next screen loads them again.
     */
    public static List<NotificationList.Message> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Menu screens are top level, so they get no up arrow.
        setupBar(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs only while the cache is empty, so a push that clears the cache causes a reload
        // on the next resume.
        if (messages == null) {
            loadMessages();
        }
    }

    /**
     * Fills the cache in the background; a failure leaves it null, and the dialog then loads the
     * messages itself and shows the error.
     */
    private void loadMessages() {
        // For example, app id 42 gives .../v2/firms/42/mobile-app/messages.
        String url = "https://api.service.example/v2/firms/{firmId}/mobile-app/messages"
                .replace("{firmId}", String.valueOf(MobileAppConfig.getAppId()));
        new SmartFilipRestClientAsync().getNotificationList(url, new RestCallback<NotificationList>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<NotificationList> response) {
                // On an exception or an empty result the cache stays null, and the next onResume
                // tries again.
                if (response.getException() == null && response.getResult() != null) {
                    messages = response.getResult().getMessages();
                }
            }
        });
    }

    /**
     * Replaces the content with the screen of the item.
     */
    protected void showMenuItem(SmartMenuItem item) {
        setTitle(item.getTitle());
        // Nothing is added to the back stack, so Back leaves the activity instead of returning to
        // the previous item.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_content, createFragment(item))
                .commit();
    }

    /**
     * HOME gets the home pages, URL the web page, ABOUT the firm detail of the configured firm;
     * api and group items (and anything else) go through BaseFragment.newInstance.
     */
    protected Fragment createFragment(SmartMenuItem item) {
        switch (item.getTypeEnum()) {
            case HOME:
                // Same arguments as BaseFragment.newInstance gives, so HomeFragment gets the HOME
                // type and title.
                Fragment homeFragment = new HomeFragment();
                // Only the arguments of the throwaway fragment are kept.
                homeFragment.setArguments(BaseFragment.newInstance(item.getTypeEnum(), item.getActionEnum(),
                        item.getItems(), item.getTitle(), item.getUrl()).getArguments());
                return homeFragment;
            case URL:
                return WebViewFragment.newInstance(item.getUrl(), item.getTitle());
            case ABOUT:
                MobileAppConfig config = MobileAppConfig.getConfig();
                // Only the id and name are known here; the detail screen loads the rest.
                SearchResult result = new SearchResult();
                // sluzbyId is an int, so the firm id is cast down to fit it.
                result.sluzbyId = (int) config.getFirmId();
                result.name = config.getFirmName();
                result.hasBasicData = false;
                return FirmDetailFragment.newInstance(result, false);
            default:
                return BaseFragment.newInstance(item.getTypeEnum(), item.getActionEnum(),
                        item.getItems(), item.getTitle(), item.getUrl());
        }
    }

    /**
     * A home page opens its target url in the web view; a page without target does nothing.
     */
    @Override
    public void onMainPageClick(String targetUrl) {
        // A null or empty target is ignored.
        if (!TextUtils.isEmpty(targetUrl)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webUrlExtra", targetUrl);
            intent.putExtra("has_back_button", true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_smartfilip_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            showNotifications();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the messages dialog with the cached messages; with none cached it loads them itself.
     */
    protected void showNotifications() {
        NotificationsDialogFragment dialogFragment = new NotificationsDialogFragment();
        dialogFragment.setMessages(messages);
        dialogFragment.show(getSupportFragmentManager(), "notificationsDialog");
    }

    /**
     * Paints the action bar and the status bar in the configured bar colour and shows the up
     * arrow if asked. Without a stored bar colour the theme's stay.
     */
    static void setupBar(AppCompatActivity activity, boolean showUpButton) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(showUpButton);
        }
        MobileAppConfig config = MobileAppConfig.getConfig();
        // The up arrow was already set above, so it survives this early return when no bar colour
        // is stored.
        if (config.getColors() == null || config.getColors().barBackground == null) {
            return;
        }
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(config.getBarBackgroundColor()));
        }
        // The status bar colour can only be set from Lollipop on; older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(config.getDarkerBarBackgroundColor());
        }
    }

    /**
     * The title in the configured bar title colour (unchanged without a stored one).
     */
    static CharSequence coloredTitle(CharSequence title) {
        MobileAppConfig config = MobileAppConfig.getConfig();
        // An empty title is returned unchanged and gets no span.
        if (TextUtils.isEmpty(title) || config.getColors() == null || config.getColors().barFont == null) {
            return title;
        }
        SpannableString coloredTitle = new SpannableString(title);
        // The span covers the whole title, from 0 to its length.
        coloredTitle.setSpan(new ForegroundColorSpan(config.getBarTitleColor()), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredTitle;
    }
}
