/*
 * Shows a contact list loaded asynchronously from the inherited url and handed to a ContactAdapter
 * on the recycler view. onViewCreated creates the adapter before it can call updateView, because
 * the request callback writes into that adapter. The callback stores the result in loadedData, so
 * a later recreated view shows the stored contacts without a new request.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.smartfilip.adapter.ContactAdapter;
import cz.seltevex.sluzby.smartfilip.model.contact.ContactResult;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

public class ContactFragment extends BaseFragment<ContactResult> {

    private ContactAdapter contactAdapter;

    @Override
    protected void updateView() {
        // A new client is created on every call, so each refresh starts its own request.
        SmartFilipRestClientAsync client = new SmartFilipRestClientAsync();
        client.getContact(url, new RestCallback<ContactResult>() {
            @Override
            public void onStarting() {
                // Retry controls left over from an earlier failure are hidden as soon as the new
                // request starts.
                hideTryAgain();
            }

            @Override
            public void onCompleted(RestResponse<ContactResult> response) {
                // Once the view is gone (screen left or recreated) nothing is touched; a
                // recreated view loads again. A failed request leaves loadedData untouched and
                // shows the try-again controls; onRefreshFinished runs on both paths so a
                // pull-to-refresh indicator always stops.
                if (getView() == null) {
                    return;
                }
                if (response.getException() != null) {
                    Log.d("Exception: ", response.getException().toString());
                    ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
                    showTryAgain();
                } else {
                    // Kept on the fragment so the else branch of onViewCreated can rebuild the
                    // list from it.
                    loadedData = response.getResult();
                    contactAdapter.updateList(loadedData.getContacts());
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                onRefreshFinished();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts without data; updateList fills it from the request callback or from
        // loadedData below.
        contactAdapter = new ContactAdapter(null);
        recyclerView.setAdapter(contactAdapter);

        // A null loadedData means no request has succeeded yet for this fragment, so one is made;
        // otherwise the list and its visibility are restored from memory.
        if (loadedData == null) {
            updateView();
        } else {
            contactAdapter.updateList(loadedData.getContacts());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
