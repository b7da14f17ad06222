/*
 * Fetches a price list from the inherited url, shows its groups and sets the activity title to the
 * list's own title. The result is kept in loadedData, so onViewCreated fetches only when nothing
 * was loaded before. updateView also handles later refreshes.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.adapter.PriceListAdapter;
import cz.seltevex.sluzby.smartfilip.model.priceList.PriceList;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

public class PriceListFragment extends BaseFragment<PriceList> {

    private PriceListAdapter priceListAdapter;

    @Override
    protected void updateView() {
        new SmartFilipRestClientAsync().getPriceList(url, new RestCallback<PriceList>() {
            @Override
            public void onStarting() {
                hideTryAgain();
            }

            @Override
            public void onCompleted(RestResponse<PriceList> response) {
                // Answers that arrive while isRunning is unset are dropped, but onRefreshFinished
                // below still runs.
                if (isRunning) {
                    if (response.getException() != null) {
                        Log.d("Exception: ", response.getException().toString());
                        ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                        showTryAgain();
                    } else {
                        loadedData = response.getResult();
                        // The title comes from the fetched data, so it changes only after a
                        // successful load; a view rebuilt from loadedData keeps the activity's
                        // current title.
                        getActivity().setTitle(loadedData.getTitle());
                        priceListAdapter.updateList(loadedData.getGroups());
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
                onRefreshFinished();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created before the first fetch so the callback can fill it.
        priceListAdapter = new PriceListAdapter(null);
        recyclerView.setAdapter(priceListAdapter);
        if (loadedData == null) {
            updateView();
        } else {
            priceListAdapter.updateList(loadedData.getGroups());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
