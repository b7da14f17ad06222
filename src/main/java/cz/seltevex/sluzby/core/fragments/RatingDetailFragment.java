/*
 * List of ratings for one firm, with a footer button that opens a form activity for adding a
 * rating to that firm. newInstance stores the ratings and firm id as arguments, and onCreate reads
 * them back. onCreateView builds the list with its footer, and onActivityCreated attaches the
 * adapter when ratings are present.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.adapter.RatingListAdapter;
import cz.seltevex.sluzby.core.form.FormActivity;

import java.io.Serializable;

public class RatingDetailFragment extends ListFragment {

    private RatingListAdapter mAdapter;
    protected static final String ARG_DATA = "data";
    protected static final String ARG_ID = "id";
    private Object[] ratings;
    private View mRootView;
    private Button mBtnNewRating;
    private int firmId;

    public static RatingDetailFragment newInstance(int firmId, Serializable ratings) {
        RatingDetailFragment fragment = new RatingDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, ratings);
        args.putInt(ARG_ID, firmId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the Serializable given to newInstance to be an array; a null value leaves
        // ratings null.
        ratings = (Object[]) getArguments().getSerializable(ARG_DATA);
        firmId = getArguments().getInt(ARG_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_rating_detail, null);
        final View footerView = inflater.inflate(R.layout.footer_rating_detail, null);

        ListView listView = (ListView) mRootView.findViewById(android.R.id.list);
        // The footer is added here, before onActivityCreated sets the list adapter.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);

        mBtnNewRating = (Button) footerView.findViewById(R.id.btnSubmit);
        mBtnNewRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intNewRate = new Intent(getActivity(), FormActivity.class);
                // The firm id goes into the path through %s, e.g. firmId 42 gives
                // .../firms/42/ratings/form.
                intNewRate.putExtra("FORM_DEFINION_URL_EXTRA", String.format("https://api.catalog.example/v2/firms/%s/ratings/form", firmId));
                startActivity(intNewRate);
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With null ratings no adapter is set, and the list shows only what the layout offers for
        // an empty list.
        if (ratings != null) {
            mAdapter = new RatingListAdapter(getActivity(), ratings);
            setListAdapter(mAdapter);
        }

        // Retention is requested after the first activity creation; later recreations reuse this
        // instance and its parsed arguments.
        setRetainInstance(true);
    }

    protected void initData() {

    }
}
