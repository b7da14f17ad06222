/*
 * Shows one job passed in as a serialized argument and fills in its contact details from the
 * server. The job's title, description, advertiser, combined category and locality line, and
 * active status are shown as soon as the view exists. onCreate starts one detail fetch, and a
 * spinner covers the content until it returns. The callback copies the contact and the key form
 * URL into the job and calls initDetailView. That method shows either the email and phone, or the
 * buttons that open the key form or the login screen. Both of those activities report back through
 * onActivityResult, which starts a new fetch.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.LoginActivity;
import cz.seltevex.sluzby.core.form.FormActivity;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailFragment extends Fragment {

	/**
	 * Request code for the key form activity; onActivityResult reads the form's JSON reply under
	 * it.
	 */
	public static final int JOB_DETAIL_REQUEST_CODE = 201;
	/**
	 * Request code for the login activity; a successful login starts a new detail fetch.
	 */
	public static final int JOB_DETAIL_LOGIN = 202;
	/**
	 * Key of the job in the arguments Bundle; JobListFragment also uses it as the Intent extra key
	 * when opening the detail screen.
	 */
	public final static String JOB = "JOB";
	public final static String URL = "URL";

	private TextView emailTextView;
	private TextView phoneTextView;
	private LinearLayout contentLinearLayout;
	private Button getContactButton;
	private Button loginButton;
	private FrameLayout progressFrameLayout;
	private TextView contactsSubtitle;

	private Job job;
	/**
	 * Set only after a successful fetch, and kept across activity recreation because the instance
	 * is retained. onViewCreated uses it to choose between the spinner and the finished detail
	 * view.
	 */
	private boolean jobLoaded = false;

	public static JobDetailFragment newInstance(Job job) {
		final JobDetailFragment fragment = new JobDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(JOB, job);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the instance retained, job and jobLoaded survive a configuration change, so
		// onCreate does not run again and no second fetch starts.
		setRetainInstance(true);
		if (getArguments() != null && !jobLoaded) {
			this.job = (Job) getArguments().getSerializable(JOB);
			fetchJobDetails();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_job_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		TextView categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
		TextView dateCreatedTextView = (TextView) view.findViewById(R.id.dateCreatedTextView);
		TextView statusTextView = (TextView) view.findViewById(R.id.statusTextView);
		TextView bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
		TextView advertiserText = (TextView) view.findViewById(R.id.advertiserTextView);

		contentLinearLayout = (LinearLayout) view.findViewById(R.id.contentLinearLayout);
		getContactButton = (Button) view.findViewById(R.id.getContactButton);
		loginButton = (Button) view.findViewById(R.id.loginButton);
		progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressFrameLayout);
		emailTextView = (TextView) view.findViewById(R.id.emailTextView);
		phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
		contactsSubtitle = (TextView) view.findViewById(R.id.contactsSubtitle);

		// A view recreated after the fetch has finished shows the details at once; otherwise the
		// spinner stays until the fetch callback hides it.
		if (!jobLoaded) {
			showLoading(true);
		} else {
			initDetailView();
		}

		titleTextView.setText(job.title);
		bodyTextView.setText(job.description);
		advertiserText.setText(job.advertiserName);

		StringBuilder sb = new StringBuilder();

		// Each category is followed by ", " unless it is the last name of all, so the last
		// category joins onto the first locality.
		for (int i = 0; i < job.categoryNames.size(); i++) {
			sb.append(job.categoryNames.get(i));
			// For example, categories [A, B] with localities [X] give "A, B, X"; with no
			// localities they give "A, B".
			if (i < job.categoryNames.size() - 1 || (job.localityNames != null && job.localityNames.size() > 0)) {
				sb.append(", ");
			}
		}

		// Localities are joined with ", ", with nothing after the last one.
		for (int i = 0; i < job.localityNames.size(); i++) {
			sb.append(job.localityNames.get(i));
			if (i < job.localityNames.size() - 1) {
				sb.append(", ");
			}
		}

		categoryTextView.setText(sb.toString());

		if (job.isActive) {
			statusTextView.setText(R.string.job_is_active);
			statusTextView.setTextColor(getResources().getColor(R.color.status_active));
		} else {
			statusTextView.setText(R.string.job_is_not_active);
			statusTextView.setTextColor(getResources().getColor(R.color.status_inactive));
		}

		// Opens the form at keyFormUrl, which the detail fetch filled in; its result returns under
		// JOB_DETAIL_REQUEST_CODE.
		getContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FormActivity.class);
				intent.putExtra("FORM_DEFINION_URL_EXTRA", job.keyFormUrl);
				startActivityForResult(intent, JOB_DETAIL_REQUEST_CODE);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The extras mark this as a login started for a job that expects a result;
				// RESULT_OK leads to a new fetch.
				Intent i = new Intent(getActivity(), LoginActivity.class);
				i.putExtra("IS_JOB_LOGIN", true);
				i.putExtra(LoginActivity.IS_ACTIVITY_FOR_RESULT_TAG, true);
				startActivityForResult(i, JOB_DETAIL_LOGIN);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Each call uses a new client. Only contact and keyFormUrl are taken from the reply, so the
	 * fields already shown stay as they came from the arguments.
	 */
	private void fetchJobDetails() {
		SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
		sluzbyRestClient.getJobDetails(job, new RestCallback<Job>() {
			@Override
			public void onStarting() {

			}

			@Override
			public void onCompleted(RestResponse<Job> response) {
				// On a null result an error is shown, jobLoaded stays false and the loading state
				// is left as it was.
				if (response.getResult() == null) {
					ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
				} else {
					jobLoaded = true;
					job.contact = response.getResult().contact;
					job.keyFormUrl = response.getResult().keyFormUrl;
					initDetailView();
					showLoading(false);
				}
			}
		});
	}

	/**
	 * If the job has neither an email nor a phone, the contact views stay hidden and the form
	 * button, login button and subtitle are shown. Otherwise those three are hidden and each value
	 * that exists is shown and made tappable. job.contact itself must be non-null here.
	 */
	private void initDetailView() {

		if (job.contact.email == null && job.contact.phone == null) {
			getContactButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.VISIBLE);
			contactsSubtitle.setVisibility(View.VISIBLE);

		} else {
			getContactButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.GONE);
			contactsSubtitle.setVisibility(View.GONE);
			if (job.contact.email != null) {
				emailTextView.setVisibility(View.VISIBLE);
				emailTextView.setText(job.contact.email);
				emailTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());

						// The message/rfc822 type limits the chooser to email apps; the job title
						// is used as the subject.
						intentBuilder.setType("message/rfc822");
						intentBuilder.addEmailTo(job.contact.email);
						intentBuilder.setSubject(job.title);
						intentBuilder.setChooserTitle(R.string.detail_send_email);
						intentBuilder.startChooser();
					}
				});
			}
			if (job.contact.phone != null) {
				phoneTextView.setVisibility(View.VISIBLE);
				phoneTextView.setText(job.contact.phone);
				phoneTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// ACTION_DIAL only fills the number into the dialer; the user still has to
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + job.contact.phone));
						startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Exactly one of the progress layout and the content layout is visible at a time.
	 */
	private void showLoading(boolean loading) {
		progressFrameLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
		contentLinearLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case JOB_DETAIL_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					final String jsonResponse = data.getStringExtra("FORM_JSON_RESPONSE");
					try {
						showLoading(true);
						// A missing "key" or malformed JSON throws JSONException; no refetch
						// follows, so the spinner set above is hidden again.
						JSONObject json = new JSONObject(jsonResponse);
						final String key = json.getString("key");
						// The key is saved under the job's id before the new fetch starts.
						PrefManager.setJobKey(job.id, key);
						fetchJobDetails();

					} catch (JSONException e) {
						e.printStackTrace();
						showLoading(false);
					}
				}
				break;
			case JOB_DETAIL_LOGIN:
				// Any other result code leaves the view unchanged.
				if (resultCode == Activity.RESULT_OK) {
					showLoading(true);
					fetchJobDetails();
				}
				break;
		}
	}
}
