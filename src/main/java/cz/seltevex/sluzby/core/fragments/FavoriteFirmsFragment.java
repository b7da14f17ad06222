/*
 * Shows the signed-in user's favorite firms, loads them over the network and lets the user open or
 * remove each one. The fragment is retained, so the firm list and its adapter survive when the
 * activity is recreated. initData decides which of four states to show: a first load, the retained
 * list again, a login prompt or a no-connection prompt. The login and refresh buttons both lead
 * back into initData. Row removal reaches this fragment through the adapter's listener callback,
 * and only one removal can run at a time.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.FirmDetailActivity;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.adapter.FavoriteFirmsAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.utils.AccountManager;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.utils.Network;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFirmsFragment extends ListFragment implements FavoriteFirmsAdapter.FavoriteFirmsListener {
    private View loadingView;
    private FrameLayout infoFrameLayout;
    private TextView infoTextView;
    private Button infoButton;

    /**
     * Request code for the login screen; onActivityResult compares it to decide whether to reload.
     */
    private int LOGIN_REQUEST_CODE = 1;

    /**
     * Backing list shared with favoriteFirmsAdapter. A null value means nothing has been loaded
     * yet. Because the instance is retained, the list outlives the views.
     */
    private List<SimpleFirm> data;
    private FavoriteFirmsAdapter favoriteFirmsAdapter;
    /**
     * Allows one removal at a time. onRemoveClick clears it, and the delete callback sets it back
     * whatever the outcome, so taps made while a delete is pending are ignored.
     */
    private boolean canRemove = true;

    public static FavoriteFirmsFragment newInstance() {
        return new FavoriteFirmsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setTitle(R.string.favorite_firms);
        // Keeps the fields across activity recreation, so the next initData takes the reuse branch
        // instead of calling the server again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_firms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.loadingView);
        infoFrameLayout = (FrameLayout) view.findViewById(R.id.infoFrameLayout);
        infoTextView = (TextView) view.findViewById(R.id.infoTextView);
        infoButton = (Button) view.findViewById(R.id.infoButton);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because initData needs the activity and the views that onViewCreated has
        // already looked up.
        initData();
    }

    private void initData() {
        // Both conditions must hold to show data. If the user is neither logged in nor online, the
        // login prompt takes priority over the no-connection prompt.
        if (AccountManager.isAnyUserLogedIn() && Network.isNetworkAvailable(getActivity())) {
            // A null list means this is the first load. A retained list is shown again without a
            // network call.
            if (data == null) {
                initView();

                data = new ArrayList<SimpleFirm>();
                // The adapter holds the same list object, so the clear and addAll in the load
                // callback become visible after notifyDataSetChanged.
                favoriteFirmsAdapter = new FavoriteFirmsAdapter(getActivity().getApplicationContext(), data, this);
                getListView().setAdapter(favoriteFirmsAdapter);
                SluzbyRestClientAsynch restClient = new SluzbyRestClientAsynch();
                loadFavoriteFirms(restClient);
            }else{
                loadingView.setVisibility(View.GONE);
                infoFrameLayout.setVisibility(View.GONE);
                getListView().setVisibility(View.VISIBLE);
                // A new adapter is built for the retained data. The list view belongs to the
                // recreated view, so the old adapter was attached to a view that no longer exists;
                // the field follows, so later changes notify the adapter the list shows.
                setListAdapter(favoriteFirmsAdapter = new FavoriteFirmsAdapter(getActivity(), data, this));
                ((FavoriteFirmsAdapter)getListView().getAdapter()).notifyDataSetChanged();
            }
        } else {
            if(!AccountManager.isAnyUserLogedIn()){
                showAskLoginQuestion();
            }else{
                showNoInternetConnection();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes data directly, because data is the adapter's backing list.
        SimpleFirm simpleFirm = data.get(position);

        SearchResult searchResult = new SearchResult();
        searchResult.sluzbyId = simpleFirm.id;
        searchResult.name = simpleFirm.name;
        // Only the id and name come from the favorite entry, and hasBasicData is set to false to
        // match.
        searchResult.hasBasicData = false;

        Intent intent = new Intent(getActivity(), FirmDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_RESULT", searchResult);
        bundle.putBoolean("ARG_IS_FROM_FAVORITE", true);
        intent.putExtras(bundle);
        startActivity(intent);

    }


    private void initView() {
        infoFrameLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * After login, the LoginActivity result returns through onActivityResult, which calls initData
     * again.
     */
    private void showAskLoginQuestion() {
        infoFrameLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        infoTextView.setText(getString(R.string.text_must_be_sing_in));
        infoButton.setText(R.string.button_login);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavoriteFirmsFragment.this.getActivity(), LoginActivity.class);
                intent.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
                FavoriteFirmsFragment.this.startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }
        });

    }

    private void showNoInternetConnection() {
        infoFrameLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        infoTextView.setText(getString(R.string.no_internet_connection));
        infoButton.setText(R.string.refresh);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh repeats both the login check and the network check.
                FavoriteFirmsFragment.this.initData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the login request triggers a reload; any other request code
        // or result is ignored.
        if(LOGIN_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK){
            initData();
        }
    }

    private void loadFavoriteFirms(SluzbyRestClientAsynch restClient) {
        restClient.getFavoriteFirms(new RestCallback<SimpleFirm.FirmList>() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse<SimpleFirm.FirmList> response) {
                // An empty firm list is handled like a failure and passed to ErrorHandler with the
                // response's status code and exception.
                if (response.isValid() && response.getResult().firms.size() > 0) {
                    data.clear();
                    data.addAll(response.getResult().firms);
                    favoriteFirmsAdapter.notifyDataSetChanged();
                } else {
                    ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
                }
                // Both prompts are hidden in either branch, so a failed load leaves only the error
                // display and the list.
                loadingView.setVisibility(View.GONE);
                infoFrameLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRemoveClick(View view) {
        if (canRemove) {
            canRemove = false;
            // The progress bar and remove button are found as siblings inside the clicked view's
            // LinearLayout parent.
            final ProgressBar progressBar = (ProgressBar) ((LinearLayout) view.getParent()).findViewById(R.id.progressBar);
            final ImageButton imageButton = (ImageButton) ((LinearLayout) view.getParent()).findViewById(R.id.removeButton);
            imageButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The view's tag is cast to int and used as the index into data for both the delete
            // call and the removal.
            final int position = (int) view.getTag();
            SluzbyRestClientAsynch sluzbyRestClientAsynch = new SluzbyRestClientAsynch();
            sluzbyRestClientAsynch.deleteFavoriteFirm(data.get(position).id, new RestCallback<Void>() {
                @Override
                public void onStarting() {
                }

                @Override
                public void onCompleted(RestResponse<Void> response) {
                    // Success here means only that there is no exception, unlike the load, which
                    // checks isValid.
                    if (response.getException() == null) {
                        data.remove(position);
                        favoriteFirmsAdapter.notifyDataSetChanged();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.error))
                                .setMessage(response.getException().getMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    // Restored in both outcomes so that the row and the gate are ready for another
                    // removal.
                    imageButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    canRemove = true;
                }
            });
        }
    }

}
