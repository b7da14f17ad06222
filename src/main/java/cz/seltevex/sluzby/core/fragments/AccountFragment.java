/*
 * Shows the signed-in user's firms. Once the activity is created it starts two requests: one
 * stores account info through AccountManager, and the other fetches the firm list. With a single
 * firm, or the last firm when DISPLAY_LAST_FIRM was passed, the fragment is replaced in the
 * container by FirmEditFragment. Otherwise each firm becomes a tappable row that opens
 * FirmEditActivity. The views looked up in onViewCreated are in place before onActivityCreated
 * starts the requests, because that is the fragment lifecycle order.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmEditActivity;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.List;

public class AccountFragment extends Fragment {
    /**
     * Argument key for the flag, read back in onCreate.
     */
    public static final String DISPLAY_LAST_FIRM = "DISPLAY_LAST_FIRM";
    /**
     * Stays false when the fragment is made by the no-argument newInstance.
     */
    private boolean displayLastFirm = false;

    private LinearLayout firmsContainer;
    private LinearLayout favoritesContainer;

    /**
     * Replaced by the list from each valid firm response.
     */
    private List<SimpleFirm> myFirms;

    private View loadingView;

    public AccountFragment() {
        // Required empty public constructor
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    /**
     * The flag goes into the fragment arguments rather than a field, so it is read again in
     * onCreate whenever the fragment is recreated.
     */
    public static AccountFragment newInstance(boolean displayLastFirm) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(DISPLAY_LAST_FIRM, displayLastFirm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance() sets no arguments, so in that case the default of false is kept.
        if (getArguments() != null) {
            displayLastFirm = getArguments().getBoolean(DISPLAY_LAST_FIRM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // goToFirmFragment later replaces this title with the firm's name when it opens a firm.
        getActivity().setTitle(R.string.my_firms);
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firmsContainer = (LinearLayout)view.findViewById(R.id.myFirmsLinearLayout);
        loadingView = view.findViewById(R.id.loadingView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both requests are started back to back on one client, and each handles its own response
        // independently.
        SluzbyRestClientAsynch restClient = new SluzbyRestClientAsynch();
        loadAccountInfo(restClient);
        loadMyFirms(restClient);
    }

    private void loadMyFirms(SluzbyRestClient restClient) {
        // The response body is parsed into SimpleFirm.FirmList.
        restClient.getSecuredAsync("https://api.sluzby.cz/v2/account/firms",
                new RestCallback<SimpleFirm.FirmList>() {
                    @Override
                    public void onStarting() {
                    }

                    @Override
                    public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                        // The user may have left the screen while the firms were loading.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.isValid()) {
                            myFirms = response.getResult().firms;
                            // With exactly one firm the list is skipped. The return also leaves
                            // loadingView visible, because this fragment is being replaced.
                            if(myFirms.size() == 1) {
                                goToFirmFragment(myFirms.get(0));
                                return;
                            }
                            // Each listener captures its own final firm, so a tapped row opens the
                            // firm it shows.
                            for (final SimpleFirm firm : response.getResult().firms) {
                                TextView textView = createFirmListItem(firm, firmsContainer);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        goToFirmActivity(firm);
                                    }
                                });
                                firmsContainer.addView(textView);
                            }
                            // An empty list has no last firm to open; the single-firm case has
                            // already returned above.
                            if(displayLastFirm && !myFirms.isEmpty()) {
                                // The last firm in server order is opened. For example, with three
                                // firms this is index 2.
                                goToFirmFragment(myFirms.get(myFirms.size() - 1));
                                return;
                            }
                        } else {
                            // Firm-list failures go through ErrorHandler with the status code,
                            // while account-info failures show a dialog instead.
                            ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
                        }

                        // Reached after an error, and for a list of zero or several firms when no
                        // last firm is opened.
                        loadingView.setVisibility(View.GONE);
                    }
                }, SimpleFirm.FirmList.class, null);
    }

    private void loadFavoriteFirms(SluzbyRestClientAsynch restClient) {
        restClient.getFavoriteFirms(new RestCallback<SimpleFirm.FirmList>() {
            @Override
            public void onStarting() {
            }

            @Override
            public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                if (response.isValid()) {
                    for (SimpleFirm firm : response.getResult().firms) {
                        TextView textView = createFirmListItem(firm, favoritesContainer);
                        favoritesContainer.addView(textView);
                    }
                } else {
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                }

                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void loadAccountInfo(SluzbyRestClient restClient) {
        restClient.getSecuredAsync("https://api.sluzby.cz/v2/account/info",
                new RestCallback<AccountInfo>() {
                    @Override
                    public void onStarting() {
                    }

                    @Override
                    public void onCompleted(RestResponse<AccountInfo> response) {
                        // The account info is saved even if the fragment is already detached. Only
                        // the error dialog needs isAdded, because it needs the activity.
                        if (response.isValid()) {
                            AccountManager.saveAccountInfo(response.getResult());
                        } else if (isAdded()) {
                            ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        }
                    }
                }, AccountInfo.class, null);
    }

    /**
     * The container is passed only for layout params. Since attachToRoot is false, the caller must
     * add the row itself. The tag keeps the firm object on the row.
     */
    private TextView createFirmListItem(SimpleFirm firm, LinearLayout container) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        TextView textView = (TextView)layoutInflater.inflate(R.layout.linear_layout_item_single_line,
                container, false);
        textView.setText(firm.name);
        textView.setTag(firm);
        return textView;
    }

    /**
     * Passes the firm id, name and url as intent extras for FirmEditActivity.
     */
    private void goToFirmActivity(SimpleFirm firm) {
        Intent intent = new Intent(getActivity(), FirmEditActivity.class);
        intent.putExtra("FIRM_ID_EXTRA", firm.id);
        intent.putExtra("FIRM_NAME_EXTRA", firm.name);
        intent.putExtra("FIMR_LANGUAGE_URL_EXTRA", firm.url);
        startActivity(intent);
    }

    /**
     * The transaction is not added to the back stack, so Back does not return to this list.
     */
    private void goToFirmFragment(SimpleFirm firm) {
        Fragment newFragment = FirmEditFragment.newInstance(firm.url, firm.name);
        getActivity().setTitle(firm.name);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the container view with this fragment
        transaction.replace(R.id.container, newFragment);

        // Commit the transaction; the firms may arrive after the activity saved its state.
        transaction.commitAllowingStateLoss();
    }
}
