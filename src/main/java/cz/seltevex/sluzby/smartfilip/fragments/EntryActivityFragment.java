/*
 * Entry screen that decides, from network availability, the app-mode flags on MobileAppConfig and
 * whether menu items are already stored, what happens next. It can ask for a firm id, start
 * MenuConfigSyncService, show not-connected retry controls or open the menu activity straight
 * away. When the service is done it sends a local broadcast with the action registered in
 * onActivityCreated. MenuConfigReciever then calls openApplication, which picks the bottom-menu or
 * drawer activity from the config's menu type. onViewCreated looks up the views before
 * onActivityCreated calls loadData, which relies on them.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.core.utils.Network;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.BottomMenuActivity;
import cz.seltevex.sluzby.smartfilip.activity.DrawerMenuActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.service.MenuConfigSyncService;

public class EntryActivityFragment extends Fragment {

    public static final int ORDER_APP = 301;

    private ProgressBar progressBar;
    private TextView tryAgainTextView;
    private Button tryAgainButton;
    private EditText firmIdEditText;
    private Button firmOpenButton;
    private boolean configExists;
    private IntentFilter mMenuConfigIntentFilter;
    private MenuConfigReciever mMenuConfigReciever;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tryAgainTextView = (TextView) view.findViewById(R.id.tryAgainTextView);
        tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
        firmIdEditText = (EditText) view.findViewById(R.id.firmIdEditText);
        // Prefilled with the application's firm id, which the user can edit before pressing the
        // open button.
        firmIdEditText.setText(String.valueOf(SluzbyApplication.getFirmId()));
        firmOpenButton = (Button) view.findViewById(R.id.firmOpenButton);
        setListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configExists = MobileAppConfig.configExists();
        loadData();
        mMenuConfigReciever = new MenuConfigReciever();
        // Only local broadcasts sent with exactly this action reach the receiver.
        mMenuConfigIntentFilter = new IntentFilter("cz.seltevex.sluzby.smartfilip.MENUCONFIG_BROADCAST");
        // Registered here and unregistered in onDetach, so broadcasts arriving while the fragment
        // is attached lead to openApplication.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMenuConfigReciever, mMenuConfigIntentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMenuConfigReciever);
    }

    private void setListeners() {
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While offline a tap does nothing and the retry controls stay visible.
                if (Network.isNetworkAvailable(getActivity())) {
                    progressBar.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.GONE);
                    tryAgainTextView.setVisibility(View.GONE);
                    // Any app that is not a mini app gets the firm id entry back. A mini app has
                    // no entry, so it goes through loadData again, which starts the sync when
                    // online.
                    if (!MobileAppConfig.isMiniApp()) {
                        firmOpenButton.setVisibility(View.VISIBLE);
                        firmIdEditText.setVisibility(View.VISIBLE);
                    } else {
                        loadData();
                    }
                }
            }
        });

        firmOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whatever firm id is typed at the moment of the tap; startMenuConfigService
                // reads the field.
                if (Network.isNetworkAvailable(getActivity())) {
                    showProgressBar();
                    startMenuConfigService();
                }
            }
        });
    }

    /**
     * Three outcomes: online, an app that is neither mini nor control shows the firm id entry,
     * while mini and control apps start the sync at once. Offline with no stored menu items, the
     * not-connected retry controls are shown. Offline with stored items, openApplication uses the
     * config already saved.
     */
    private void loadData() {
        boolean itemsExist = SmartMenuItem.itemsExist();
        if (Network.isNetworkAvailable(getActivity())) {
            if (!MobileAppConfig.isMiniApp() && !MobileAppConfig.isControlApp()) {
                progressBar.setVisibility(View.GONE);
                tryAgainTextView.setVisibility(View.GONE);
                tryAgainButton.setVisibility(View.GONE);
                firmOpenButton.setVisibility(View.VISIBLE);
                firmIdEditText.setVisibility(View.VISIBLE);
            } else {
                showProgressBar();
                startMenuConfigService();
            }
        } else if (!itemsExist) {
            progressBar.setVisibility(View.GONE);
            tryAgainTextView.setVisibility(View.VISIBLE);
            tryAgainTextView.setText(R.string.notConnected);
            tryAgainButton.setVisibility(View.VISIBLE);
            firmOpenButton.setVisibility(View.GONE);
            firmIdEditText.setVisibility(View.GONE);
        } else {
            openApplication();
        }


    }

    /**
     * Leaves only the progress bar visible while the sync service runs.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        tryAgainButton.setVisibility(View.GONE);
        tryAgainTextView.setVisibility(View.GONE);
        firmOpenButton.setVisibility(View.GONE);
        firmIdEditText.setVisibility(View.GONE);
    }

    /**
     * The extras depend on the mode: a control app sends the config URL from preferences, a
     * regular app sends the typed firm id, and a mini app sends its own app id as the firm id.
     */
    private void startMenuConfigService() {
        Intent menuConfigIntent = new Intent(getActivity(), MenuConfigSyncService.class);
        if (MobileAppConfig.isControlApp()) {
            menuConfigIntent.putExtra("configUrl", PrefManager.getConfigUrl());
        } else if (!MobileAppConfig.isMiniApp()) {
            // An empty field or one that is not a whole number shows the firm id entry again.
            try {
                // For example, "42" becomes the extra firmId = 42. "4a" or "99999999999" (too
                // large for an int) throw, and the return skips starting the service.
                menuConfigIntent.putExtra("firmId", Integer.parseInt(firmIdEditText.getText().toString()));
            } catch (NumberFormatException e) {
                loadData();
                return;
            }
        } else {
            menuConfigIntent.putExtra("firmId", MobileAppConfig.getAppId());
        }
        getActivity().startService(menuConfigIntent);
    }

    private void openApplication() {
        // Without a saved config only the retry controls are shown; the message text is left as it
        // was.
        if (!MobileAppConfig.configExists()) {
            progressBar.setVisibility(View.GONE);
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainTextView.setVisibility(View.VISIBLE);
        } else {
            MobileAppConfig config = MobileAppConfig.getConfig();
            Intent welcomeIntent;
            // Only the exact value "bottom" selects the bottom menu; any other value opens the
            // drawer activity.
            if (config.getMenuType().equals("bottom")) {
                welcomeIntent = new Intent(getContext(), BottomMenuActivity.class);
            } else {
                welcomeIntent = new Intent(getContext(), DrawerMenuActivity.class);
            }
            // A control app keeps this activity on the back stack, so Back returns here. Other
            // apps finish it, so Back leaves the app.
            if (MobileAppConfig.isControlApp()) {
                startActivity(welcomeIntent);
            } else {
                startActivity(welcomeIntent);
                getActivity().finish();
            }
        }
    }

    private class MenuConfigReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            openApplication();
        }
    }
}
