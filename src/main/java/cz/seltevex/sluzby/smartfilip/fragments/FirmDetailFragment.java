/*
 * Reuses the core search-result detail screen and supplies this app's REST client through
 * getAsyncClient. newInstance places the result and the favourites flag in the fragment arguments
 * under fixed keys.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.os.Bundle;

import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;
import cz.seltevex.sluzby.smartfilip.ws.SmartFilipRestClientAsync;

public class FirmDetailFragment extends SearchResultDetailFragment {

    public static FirmDetailFragment newInstance(SearchResult result, boolean isFromFavorites) {
        FirmDetailFragment fragment = new FirmDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_RESULT", result);
        args.putBoolean("ARG_IS_FROM_FAVORITE", isFromFavorites);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SluzbyRestClientAsynch getAsyncClient() {
        // Returns a fresh client on every call instead of a shared one.
        return new SmartFilipRestClientAsync();
    }
}
