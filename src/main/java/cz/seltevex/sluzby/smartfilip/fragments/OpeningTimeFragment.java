/*
 * Fetches opening times from the inherited url and lists the days. The answer is kept in
 * loadedData, so a recreated view refills the adapter from it instead of fetching again.
 * updateView serves both the first load and later refreshes.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.adapter.OpeningTimeAdapter;
import cz.seltevex.sluzby.smartfilip.model.openingTime.OpeningTime;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

public class OpeningTimeFragment extends BaseFragment<OpeningTime> {

    private OpeningTimeAdapter openingTimeAdapter;

    @Override
    protected void updateView() {
        new SmartFilipRestClientAsync().getOpeningTime(url, new RestCallback<OpeningTime>() {
            @Override
            public void onStarting() {
                // Hides any retry prompt left from an earlier failure as the request starts.
                hideTryAgain();
            }

            @Override
            public void onCompleted(RestResponse<OpeningTime> response) {
                // Once the view is gone (screen left or recreated) nothing is touched; a
                // recreated view loads again.
                if (getView() == null) {
                    return;
                }
                if (response.getException() != null) {
                    Log.d("Exception: ", response.getException().toString());
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                    showTryAgain();
                } else {
                    loadedData = response.getResult();
                    openingTimeAdapter.updateList(loadedData.getDays());
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Reached on error and on success alike.
                onRefreshFinished();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before updateView runs, since the callback fills it.
        openingTimeAdapter = new OpeningTimeAdapter(null);
        recyclerView.setAdapter(openingTimeAdapter);
        // With data kept, the progress is swapped for the list without a request.
        if (loadedData == null) {
            updateView();
        } else {
            openingTimeAdapter.updateList(loadedData.getDays());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
