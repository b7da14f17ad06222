/*
 * Lets the user pick a category and a locality for the job list and returns the pair to the
 * calling activity. The starting values come from the filter stored in PrefManager. Each pick
 * comes back from the suggest activity through onActivityResult. The filter button saves both
 * values to PrefManager, puts them on the activity's own Intent as its result, and finishes the
 * activity. The reset menu item clears the picks, their labels and the stored filter, but does not
 * close the screen.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchSuggestActivity;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;

public class JobFilterFragment extends Fragment {

	/**
	 * The request code tells onActivityResult which field the pick fills: WHAT sets the category
	 * and WHERE sets the locality.
	 */
	private static int WHAT_SUGGEST_REQUEST_CODE = 1;
	private static int WHERE_SUGGEST_REQUEST_CODE = 2;

	private TextView categoryFilterTextView;
	private TextView localityFilterTextView;

	private Category category;
	private Locality locality;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps picks that are not yet saved across recreation;
		// onActivityCreated then leaves them alone because they are not null.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_job_filter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		categoryFilterTextView = (TextView) view.findViewById(R.id.categoryFilterTextView);
		localityFilterTextView = (TextView) view.findViewById(R.id.localityFilterTextView);
		Button jobFilterButton = (Button) view.findViewById(R.id.jobFilterButton);

		categoryFilterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSuggestActivity(SearchSuggestFragment.Type.WHAT);
			}
		});

		localityFilterTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSuggestActivity(SearchSuggestFragment.Type.WHERE);
			}
		});

		jobFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Either value may be null, meaning no filter on that field. JobListFragment reads
				// both extras under the same keys.
				PrefManager.setCommissionFilter(category, locality);

				getActivity().getIntent().putExtra(JobListFragment.FILTER_CATEGORY, category);
				getActivity().getIntent().putExtra(JobListFragment.FILTER_LOCALITY, locality);
				getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
				getActivity().finish();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.job_filter, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored values are loaded only when neither field has been set yet, so one kept pick is
		// never replaced by a stored value.
		if (category == null && locality == null) {
			category = PrefManager.getCommissionFilterCategory();
			locality = PrefManager.getCommissionFilterLocality();
		}
		if (category != null) {
			categoryFilterTextView.setText(category.getTitle());
		}
		if (locality != null) {
			localityFilterTextView.setText(locality.getTitle());
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The suggest activity returns the chosen object and its display text under separate keys.
		// A result that is not OK leaves the current pick unchanged.
		if (requestCode == WHAT_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			category = (Category) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
			categoryFilterTextView.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
		} else if (requestCode == WHERE_SUGGEST_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			locality = (Locality) data.getSerializableExtra("SUGGEST_RETURN_OBJECT_KEY");
			localityFilterTextView.setText(data.getStringExtra("SUGGEST_RETURN_TEXT_KEY"));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen without setting a result. The reset item only clears state, so
		// the filter button still has to be pressed to return the empty filter.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else if (item.getItemId() == R.id.defaultFilter) {
			category = null;
			locality = null;
			categoryFilterTextView.setText("");
			localityFilterTextView.setText("");
			PrefManager.clearFilter();
		}

		return super.onOptionsItemSelected(item);
	}

	private void openSuggestActivity(SearchSuggestFragment.Type type) {
		Intent intent = new Intent(getActivity(), SearchSuggestActivity.class);
		intent.putExtra("SUGGEST_TYPE_KEY", type);
		// Selects the job suggestions in the suggest activity; the type decides which request code
		// the result comes back with.
		intent.putExtra("SUGGEST_WHAT_TYPE", "SUGGEST_JOBS");
		startActivityForResult(intent, type == SearchSuggestFragment.Type.WHAT ? WHAT_SUGGEST_REQUEST_CODE : WHERE_SUGGEST_REQUEST_CODE);
	}
}
