/*
 * Paged list of search results backed by the shared SearchResultClient. onCreate takes the
 * client's result list and the "or" flag; unless the flag is set, a loading footer is added under
 * the list. onActivityCreated registers a local broadcast receiver and sets the adapter. Scroll
 * state changes check whether everything has loaded and, near the end, show the footer and ask the
 * client for more. Each broadcast refreshes the adapter, writes an error or message into the empty
 * view, and hides the footer. Tapping a result opens the browser activity with the full list and
 * position.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.adapter.SearchResultAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.ArrayList;

public class SearchResultListFragment extends ListFragment implements AbsListView.OnScrollListener
{
	SearchResultAdapter mAdapter;
	ArrayList<SearchResult> mData;
	/**
	 * Read from the "or" argument; when true, no loading footer is added.
	 */
	boolean isInARES = false;
	private LinearLayout footerView;

	/**
	 * Last values reported by onScroll, read by isScrollCompleted when the scroll state changes.
	 */
	private int currentFirstVisibleItem;
    private int currentVisibleItemCount;

	private int currentScrollState;
	SearchResultReciever searchResultReciever;
	
	/**
	 * Set by the receiver after an error or message, so a recreated view puts the client's message
	 * into the empty view.
	 */
	private boolean shouldDisplayEmptyView = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Holds a reference to the client's list object, not a copy.
		mData = SearchResultClient.getInstance().searchResults;
		// Requires an arguments bundle; a missing "or" key gives false.
		isInARES = getArguments().getBoolean("or");
        setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
		// Inflated without a parent here and attached to the list in onViewCreated.
		footerView = (LinearLayout) inflater.inflate(R.layout.footer_search_result_list, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Log.d("CreateView", String.valueOf(shouldDisplayEmptyView));
		if (shouldDisplayEmptyView) {
			TextView emptyView = (TextView) view.findViewById(android.R.id.empty);
			emptyView.setText(SearchResultClient.getInstance().message);
		}
		
		if(!isInARES)
		{
			// The footer is not selectable, so a tap on it is not taken for a result.
			getListView().addFooterView(footerView, null, false);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		getListView().setOnScrollListener(this);
		
		Log.d("Fragment", "register reciever");
		// onActivityCreated runs again on the retained instance after a recreation; its earlier
		// receiver is unregistered first, so each broadcast is handled once.
		if(searchResultReciever != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
		// A fresh receiver is registered for the search-result broadcast each time the activity is
		// created.
		searchResultReciever = new SearchResultReciever();
		IntentFilter searchResultIntentFilter = new IntentFilter("cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchResultReciever, searchResultIntentFilter);
		
		// The adapter is only set when the client already has a result list.
		if(mData != null)
		{
			mAdapter = new SearchResultAdapter(getActivity(), mData);
			setListAdapter(mAdapter);
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intSearchResultBrowser = new Intent(getActivity(), SearchResultBrowserActivity.class);
		// The whole list is passed with the tapped position; the footer is not selectable, so
		// positions match entries in mData.
		intSearchResultBrowser.putExtra("data", mData);
		intSearchResultBrowser.putExtra("pos", position);
		startActivity(intSearchResultBrowser);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
        // isScrollCompleted runs on every state change, including the start of a scroll, not only
        // when it stops.
        currentScrollState = scrollState;

        isScrollCompleted();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    private void isScrollCompleted()
    {
        // Once the loaded count reaches the client's total, the footer is removed and no more
        // requests are made.
        if(mData.size() >= SearchResultClient.getInstance().itemsTotalCount)
        {
            getListView().removeFooterView(footerView);
        }
        else
        {
            // nacti dalsi vysledky, kdyz se blizi konec seznamu
            if (currentVisibleItemCount + currentFirstVisibleItem > mData.size() - 3)
            {
                // Example: with 20 loaded, first visible 12 and 6 visible gives 18 > 17, so more
                // are requested; first visible 10 gives 16 and nothing happens.
                footerView.setVisibility(View.VISIBLE);
                SearchResultClient.getInstance().getMoreSearchResults(getActivity());
            }
        }
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Because the instance is retained, onDestroy runs only at final teardown, which is when
		// the last receiver is unregistered.
		if(searchResultReciever != null)
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
	}
	
	/**
	 * LocalBroadcastManager delivers on the main thread, so this can update views directly.
	 */
	private class SearchResultReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The client's list is read again and the adapter is told its data changed.
			mData = SearchResultClient.getInstance().searchResults;
			mAdapter.notifyDataSetChanged();
			
			// An exception takes precedence over a plain message; either one sets
			// shouldDisplayEmptyView for later view recreation.
			if (SearchResultClient.getInstance().getException() != null) {
				shouldDisplayEmptyView = true;
				
				ErrorHandler.displayError(getListView().getEmptyView(), SearchResultClient.getInstance().getException().statusCode, 
						SearchResultClient.getInstance().getException(), getActivity());
			} else if (SearchResultClient.getInstance().message != null) {
				shouldDisplayEmptyView = true;
				((TextView) getListView().getEmptyView()).setText(SearchResultClient.getInstance().message);
			}
			// vypni ukazyvatko, ze stahuju vysledky
			footerView.setVisibility(View.GONE);
		}
	}
}
