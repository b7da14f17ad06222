/*
 * Lists jobs page by page from the asynchronous REST client. The first request uses the URL given
 * to newInstance(url), if any; otherwise it uses the filter stored in PrefManager. After the first
 * page, scrolling near the end asks for the next page with the same filter. Each reply appends to
 * jobList, updates nextPage and the total count, and removes the loading footer once no page
 * follows. A filter returned from JobFilterActivity empties the list and reloads from page 1.
 * Tapping a row opens the detail screen for that job.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.JobDetailActivity;
import cz.seltevex.sluzby.core.activities.JobFilterActivity;
import cz.seltevex.sluzby.core.adapter.JobListAdapter;
import cz.seltevex.sluzby.core.model.Commission;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;

public class JobListFragment extends ListFragment implements AbsListView.OnScrollListener {

	private static final int FILTER_REQUEST_CODE = 202;
	public static final String FILTER_CATEGORY = "FILTER_CATEGORY";
	public static final String FILTER_LOCALITY = "FILTER_LOCALITY";

	private LinearLayout footerView;
	private ProgressBar progressBar;
	private TextView errorTextView;

	private JobListAdapter jobListAdapter;
	/**
	 * Null until the first onActivityCreated. Because the instance is retained, a later
	 * onActivityCreated finds it filled and rebuilds the adapter instead of fetching again.
	 */
	public ArrayList<Job> jobList;

	/**
	 * The page to request next; 1 starts a fresh list, and null means no page follows, so
	 * getMoreResults does nothing.
	 */
	public Integer nextPage = 1;
	public Integer itemsTotalCount;
	private String url;

	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;
	/**
	 * Cleared while a page request runs so that further scrolling does not start a second one; it
	 * is set back to true only when a page arrives.
	 */
	private boolean canGetMoreResults = true;
	/** The filter of the list, kept for the following pages. */
	private String pageCategory = "";
	private String pageLocality = "";

	public static JobListFragment newInstance() {
		return new JobListFragment();
	}

	/**
	 * The URL is used for the first request only; getMoreResults sets it to null after that
	 * request.
	 */
	public static JobListFragment newInstance(String url) {
		final JobListFragment fragment = newInstance();
		fragment.url = url;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_job, container, false);

		// Inflated without a parent; it becomes the list footer in onViewCreated.
		footerView = (LinearLayout) inflater.inflate(R.layout.footer_search_result_list, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		errorTextView = (TextView) view.findViewById(android.R.id.empty);

		// The footer is not selectable, so a tap on it is not taken for a job.
		getListView().addFooterView(footerView, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(R.string.jobs);
		getListView().setOnScrollListener(this);

		if (jobList == null) {
			progressBar.setVisibility(View.VISIBLE);

			jobList = new ArrayList<Job>();

			String category = "";
			String locality = "";

			Category filterCategory = PrefManager.getCommissionFilterCategory();
			Locality filterLocality = PrefManager.getCommissionFilterLocality();
			if (filterCategory != null) {
				category = filterCategory.getValue();
			}

			if (filterLocality != null) {
				locality = filterLocality.getValue();
			}

			getMoreResults(category, locality);
		} else {
			// Recreated after a configuration change: the retained list and paging state are
			// reused with a new adapter.
			jobListAdapter = new JobListAdapter(getActivity(), jobList);
			getListView().setAdapter(jobListAdapter);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_job_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			final Intent intent = new Intent(getActivity(), JobFilterActivity.class);
			startActivityForResult(intent, FILTER_REQUEST_CODE);
		}

		// Returns true for every item, including ones other than the filter action.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), JobDetailActivity.class);
		intent.putExtra(JobDetailFragment.JOB, jobList.get(position));
		startActivity(intent);
	}

	/**
	 * Keeps the filter for later pages, then requests nextPage. Nothing happens when nextPage is
	 * null.
	 */
	private void getMoreResults(String category, String locality) {
		pageCategory = category;
		pageLocality = locality;

		if (nextPage != null) {
			final SluzbyRestClientAsynch sluzbyRestClientAsynch = new SluzbyRestClientAsynch();
			RestCallback<Commission> commissionRestCallback = new RestCallback<Commission>() {
				@Override
				public void onStarting() {

				}

				@Override
				public void onCompleted(RestResponse<Commission> response) {
					progressBar.setVisibility(View.GONE);
					// A reply counts as a page only if the result, its commission list and a
					// nonzero itemsCount are all present. Anything else removes the footer and
					// shows an error.
					if (response.getResult() != null && response.getResult().commissions != null && response.getResult().cursor.itemsCount != 0) {
						nextPage = response.getResult().cursor.nextPage;
						if (nextPage == null) {
							getListView().removeFooterView(footerView);
						}
						itemsTotalCount = response.getResult().cursor.itemsCount;
						jobList.addAll(response.getResult().commissions);
						// The adapter is created with the first page; later pages only notify it,
						// since it wraps the same jobList.
						if (jobListAdapter == null) {
							jobListAdapter = new JobListAdapter(getActivity(), jobList);
							setListAdapter(jobListAdapter);
						}
						getListView().setVisibility(View.VISIBLE);
						footerView.setVisibility(View.GONE);
						jobListAdapter.notifyDataSetChanged();
						canGetMoreResults = true;
					} else {
						getListView().removeFooterView(footerView);
						ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
					}
				}
			};

			// The URL request ignores category, locality and nextPage. Clearing the URL sends
			// later pages through the filter request, using the nextPage from the cursor.
			if (url == null) {
				sluzbyRestClientAsynch.getCommissions(category, locality, nextPage, commissionRestCallback);
			} else {
				sluzbyRestClientAsynch.getCommissions(url, commissionRestCallback);
				url = null;
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The paging check runs only when the scroll state changes, using the positions saved by
		// the last onScroll call.
		currentScrollState = scrollState;
		isScrollCompleted();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		currentVisibleItemCount = visibleItemCount;
	}

	private void isScrollCompleted() {
		// itemsTotalCount is set only after the first successful page; until then there is no
		// page to follow.
		if (itemsTotalCount == null) {
			return;
		}
		// Once the list holds the reported total, the footer is removed and no request is made.
		if (jobList.size() >= itemsTotalCount) {
			getListView().removeFooterView(footerView);
		} else if (canGetMoreResults) {
			// A page is requested when the last visible row reaches the third-last item. For
			// example, with 20 jobs, first visible 12 and 6 visible gives 18 > 17, so a page
			// loads; with first visible 10 it gives 16, so none does.
			if (currentVisibleItemCount + currentFirstVisibleItem > jobList.size() - 3) {
				canGetMoreResults = false;
				footerView.setVisibility(View.VISIBLE);
				getMoreResults(pageCategory, pageLocality);

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returned Intent starts a reload; the result code is not checked.
		if (data != null) {

			errorTextView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
			footerView.setVisibility(View.GONE);
			Category category = (Category) data.getSerializableExtra(FILTER_CATEGORY);
			Locality locality = (Locality) data.getSerializableExtra(FILTER_LOCALITY);

			// clear old data
			jobList.clear();
			// Back to page 1 so the new filter starts a fresh list.
			nextPage = 1;

			String searchCategory = "";
			// A filter value that is null or empty becomes "", the same as no filter.
			if (category != null && !TextUtils.isEmpty(category.getValue())) {
				searchCategory = category.getValue();
			}

			String searchLocality = "";
			if (locality != null && !TextUtils.isEmpty(locality.getValue())) {
				searchLocality = locality.getValue();
			}

			getMoreResults(searchCategory, searchLocality);
		}
	}

}
