/*
 * Loads business register data for the "id" in the host activity's intent and builds the screen
 * from it. Each group becomes a block with a headline, and each item becomes a text line or a
 * name/value row. The fragment is retained, so aresData and loading outlive view rebuilds.
 * onActivityCreated therefore either starts the request, redraws retained data, or leaves a
 * running request to fill the new view. The progress, empty and data views are switched so that
 * progress shows while loading, and afterwards either the empty view or the data view shows.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.ares.AresData;
import cz.seltevex.sluzby.core.model.ares.Group;
import cz.seltevex.sluzby.core.model.ares.Item;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

public class AresDetailFragment extends Fragment {

    /**
     * These references are reassigned in every onViewCreated, so they always point at the current
     * view.
     */
    View emptyView;
    View dataView;
    View progressView;

    private String resultId;
    private SearchResult.Type searchType;

    private LinearLayout dataContainer;

    private AresData aresData;
    /** Set while the request runs, so a view rebuilt meanwhile waits for its answer. */
    private boolean loading = false;

    public static final AresDetailFragment getInstance() {
        return new AresDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the fields across configuration changes while the views are recreated,
        // which is why onActivityCreated checks aresData and loading.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ares_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(android.R.id.empty);
        dataView = view.findViewById(R.id.data);
        progressView = view.findViewById(android.R.id.progress);
        dataContainer = (LinearLayout) view.findViewById(R.id.root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        resultId = intent.getStringExtra("id");
        searchType = (SearchResult.Type)intent.getSerializableExtra("type");

        // Without data and with no request running (first creation, an empty result, a restored
        // process) the data is fetched; a retained aresData is shown again, and a running request
        // fills the rebuilt view when it completes.
        if(aresData == null && !loading) {
            // Set before the call, so a view rebuilt while the request runs does not start a
            // second request.
            loading = true;
            SluzbyRestClientAsynch restClient = new SluzbyRestClientAsynch();
            restClient.getBusinessRegisterData(resultId, new RestCallback<AresData>() {
                @Override
                public void onStarting() {
                    starting();
                }

                @Override
                public void onCompleted(RestResponse<AresData> response) {
                    // completed uses whatever views the fields point to at that moment, so a
                    // rebuilt view gets the data.
                    completed(response);
                }
            });
        } else if(aresData != null) {
            // Redraws retained data into the freshly inflated container without a new request.
            progressView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);
            generateView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Appends one section per group in order without clearing first. It relies on dataContainer
     * being newly inflated each time.
     */
    private void generateView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for(int i = 0; i < aresData.groups.size(); i++) {
            dataContainer.addView(generateSection(inflater, aresData.groups.get(i)));
        }
    }

    private View generateSection(LayoutInflater inflater, Group group) {
        // The container is passed only for layout params, and generateView adds the block
        // afterwards.
        LinearLayout layRoot = (LinearLayout)inflater.inflate(R.layout.item_ares_block, dataContainer, false);
        TextView tvHeadline = (TextView)layRoot.findViewById(android.R.id.text1);
        tvHeadline.setText(group.title);
        for(int i = 0; i < group.items.size(); i++) {
            layRoot.addView(generateItem(group.items.get(i), inflater, layRoot));
        }
        return layRoot;
    }


    /**
     * A type of "value" gives a single TextView and "name_value" gives a key/value row. Any other
     * type, including null, gives an empty View, so unknown items show nothing.
     */
    private View generateItem(Item item, LayoutInflater inflater, ViewGroup parent) {
        View view;
        String type = item.type;

        if("value".equals(type)) {
            TextView textView;
            view = textView = new TextView(inflater.getContext());
            textView.setText(item.value);
            textView.setTextColor(getResources().getColor(R.color.text_primary));
            // setPadding takes pixels, so the 8 is not scaled for screen density.
            textView.setPadding(0, 8, 0, 8);
        } else if("name_value".equals(type)) {
            LinearLayout layVal = (LinearLayout)inflater.inflate(R.layout.item_ares_kv, parent, false);
            view = layVal;
            TextView tvName = (TextView)layVal.findViewById(R.id.key);
            TextView tvValue = (TextView)layVal.findViewById(R.id.value);
            tvName.setText(item.name);
            tvValue.setText(item.value);
        } else {
            view = new View(parent.getContext());
        }
        return view;
    }

    private void starting() {
        emptyView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    private void completed(RestResponse<AresData> response) {
        // Cleared first, so a later onActivityCreated with no data will fetch again.
        loading = false;
        progressView.setVisibility(View.GONE);
        // Only the result is checked here, not response validity. A null result shows the empty
        // view.
        if (response.getResult() != null) {
            aresData = response.getResult();
            emptyView.setVisibility(View.GONE);
            dataView.setVisibility(View.VISIBLE);

            // An exception while building is only logged, leaving whatever sections were already
            // added.
            try {
                generateView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.GONE);
        }
    }
}
