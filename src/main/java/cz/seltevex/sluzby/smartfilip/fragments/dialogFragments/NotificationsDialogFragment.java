/*
 * Shows mobile-app messages in a RecyclerView inside an alert dialog. If no list was handed in
 * through setMessages, loadData fetches one for the configured app id, shows the spinner while it
 * loads, and shows an error dialog and a retry button if the fetch fails. A fetched list is kept
 * for later reuse. Displaying the messages fills the adapter, shows the empty text when there are
 * none, and saves the first message's date and body to PrefManager.
 */
package cz.seltevex.sluzby.smartfilip.fragments.dialogFragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.adapter.MessagesAdapter;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;
import cz.seltevex.sluzby.smartfilip.model.PrefManager;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

import java.util.List;

public class NotificationsDialogFragment extends DialogFragment {
    MessagesAdapter adapter;
    /**
     * Set either from outside through setMessages or by a successful fetch; while it is null,
     * loadData goes to the network.
     */
    private List<NotificationList.Message> messages;

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    TextView emptyViewEditText;
    protected Button tryAgainButton;
    protected TextView tryAgainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_messages, null);

        adapter = new MessagesAdapter(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_recycler_view);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_progressbar);
        emptyViewEditText = (TextView) view.findViewById(R.id.emptyViewEditText);
        tryAgainView = (TextView) view.findViewById(R.id.tryAgainTextView);
        tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);

        // Runs after every view is looked up, because the callbacks and showData update those
        // views.
        loadData();

        return alertDialogBuilder.create();
    }

    /**
     * Must be called before the dialog is created for the network fetch to be skipped.
     */
    public void setMessages(List<NotificationList.Message> messages) {
        this.messages = messages;
    }

    protected void loadData() {
        if (messages == null) {
            // The placeholder "{firmId}" is replaced with the configured app id; an id of 42, for
            // example, becomes the path segment "42".
            String urlWithFirmId = "https://api.service.example/v2/firms/{firmId}/mobile-app/messages";
            urlWithFirmId = urlWithFirmId.replace("{firmId}", String.valueOf(MobileAppConfig.getAppId()));
            SmartFilipRestClientAsync restClient =
                    new SmartFilipRestClientAsync();
            restClient.getNotificationList(urlWithFirmId, new RestCallback<NotificationList>() {
                @Override
                public void onStarting() {
                    // Hides the retry controls and shows the spinner as the request starts.
                    hideTryAgain();
                }

                @Override
                public void onCompleted(RestResponse<NotificationList> restResponse) {
                    if (restResponse.getException() != null) {
                        Log.d("Exception: ", restResponse.getException().toString());
                        ErrorDialogBuilder.createAndShow(restResponse.getException(), getActivity());
                        showTryAgain();
                    } else {
                        // The fetched list is cached so that a later onCreateDialog shows it
                        // without fetching again.
                        messages = restResponse.getResult().getMessages();
                        showData(restResponse.getResult().getMessages());
                    }

                }
            });
        } else {
            showData(messages);
        }

    }

    private void showData(List<NotificationList.Message> messages) {
        adapter.updateList(messages);
        setLastViewedNotificationTime(messages);
        // The empty text covers both a null list and an empty list.
        emptyViewEditText.setVisibility(messages == null || messages.size() <= 0 ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setLastViewedNotificationTime(List<NotificationList.Message> messages) {
        // Only the first message's date and body are stored, and only when that body is not null.
        if (messages != null && messages.size() > 0 && messages.get(0).getBody() != null) {
            PrefManager.setLastViewedNotificationDate(messages.get(0).getDate().getTime());
            PrefManager.setLastViewedNotificationText(messages.get(0).getBody());
        }
    }

    protected void showTryAgain() {
        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // After a failure messages is still null, so retry calls loadData and fetches again.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    protected void hideTryAgain() {
        tryAgainButton.setVisibility(View.GONE);
        tryAgainView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
