/*
 * Shows a dialog that lists choice groups as one flat ListView, where at most one group is
 * expanded and its choices appear as rows right after it. The groups either come from the fragment
 * arguments or are fetched from a URL. getCurrentItem maps a flat row position back to a group or
 * a choice using selectedGroup and activeItems, and both the adapter and the click handler go
 * through that mapping. Tapping a group row calls toggleList to expand or collapse it. Tapping a
 * choice hands it, the label and the groups to the target fragment's onActivityResult and
 * dismisses the dialog, so a target fragment must be set before then.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;

/**
 * Dialog listing groups of choices; tapping a group expands its choices directly beneath it, and
 * tapping a choice sends the result to the target fragment with request code
 * FormFragment.SMART_GROUPED_CHOICE_REQUEST_CODE.
 */
public class SmartGroupedChoiceDialogFragment extends DialogFragment {

    public static final String GROUPS = "groups";
    public static final String URL = "url";
    public static final String LABEL = "label";
    private String url;
    private String label;
    private ListView listView;
    private FrameLayout loadingView;
    /**
     * Groups shown as rows; replaced by groups.groups once the groups are known.
     */
    private ArrayList<GroupedChoiceItemGroup> items = new ArrayList<GroupedChoiceItemGroup>();
    /**
     * Choices of the expanded group; kept after a collapse but ignored while selectedGroup is -1.
     */
    private ArrayList<GroupedChoiceItem> activeItems = new ArrayList<GroupedChoiceItem>();
    /**
     * The expanded group object, compared by identity in getView to highlight its row.
     */
    private Object activeItem;
    private GroupedChoiceListAdapter adapter;
    private GroupedChoiceGroups groups;
    /**
     * Index in items of the expanded group, or -1 when every group is collapsed; because its
     * choices follow it, this is also its flat row position.
     */
    private int selectedGroup = -1;

    /**
     * Arguments for URL mode: onCreate finds a non-null URL and the dialog loads the groups over
     * the network.
     */
    public static SmartGroupedChoiceDialogFragment newInstance(String url, String label) {
        SmartGroupedChoiceDialogFragment f = new SmartGroupedChoiceDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(URL, url);
        b.putSerializable(LABEL, label);

        f.setArguments(b);

        return f;
    }

    /**
     * Arguments for preloaded mode: the groups travel under the same key that is later used to
     * return them in the result Intent.
     */
    public static SmartGroupedChoiceDialogFragment newInstance(GroupedChoiceGroups groups, String label) {
        SmartGroupedChoiceDialogFragment f = new SmartGroupedChoiceDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("SMART_GROUPED_CHOICE_GROUP", groups);
        b.putSerializable(LABEL, label);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A URL argument takes precedence; otherwise the groups argument has to be present, since
        // groups.groups is read without a null check.
        if (getArguments().getString(URL) != null)
            url = getArguments().getString(URL);
        else {
            groups = (GroupedChoiceGroups) getArguments().getSerializable("SMART_GROUPED_CHOICE_GROUP");
            items = groups.groups;
        }
        label = getArguments().getString(LABEL);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_categories, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = (FrameLayout) rootView.findViewById(R.id.loadingView);

        // groups is null here only in URL mode; the list stays empty behind the loading view until
        // the request completes.
        if (groups == null) {
            getGroupsFromUrl();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            setAdapter();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(rootView);

        return builder.create();
    }

    private void getGroupsFromUrl(){
        SluzbyRestClient client = new SluzbyRestClient();
        client.fetchGroupsFromUrl(url, new RestCallback() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse restResponse) {
                // The loading view is hidden for both outcomes, so a failed request leaves an
                // empty list with the error dialog shown on top.
                loadingView.setVisibility(View.GONE);
                if (restResponse.isValid()) {
                    groups = (GroupedChoiceGroups) restResponse.getResult();
                    setAdapter();
                } else {
                    ErrorDialogBuilder.createAndShow(restResponse.getException(), getActivity());
                }
            }
        });
    }

    private void setAdapter(){
        items = groups.groups;
        adapter = new GroupedChoiceListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = getCurrentItem(position);
                if(item instanceof GroupedChoiceItem) {
                    // Uses the same offset as getCurrentItem: with selectedGroup 1, row 2 is
                    // choice 0.
                    GroupedChoiceItem selectedChoiceItem = activeItems.get(position - selectedGroup - 1);
                    Intent data = new Intent();
                    data.putExtra("SMART_GROUPED_CHOICE_SELECTED_ITEM", selectedChoiceItem);
                    data.putExtra("SMART_GROUPED_CHOICE_LABEL", label);
                    data.putExtra("SMART_GROUPED_CHOICE_GROUP", groups);
                    // The result goes straight to the target fragment rather than through the
                    // activity, and only after that is the dialog dismissed.
                    getTargetFragment().onActivityResult(FormFragment.SMART_GROUPED_CHOICE_REQUEST_CODE, Activity.RESULT_OK, data);
                    dismiss();
                }
                else {
                    toggleList(position);
                }
            }
        });
    }

    /**
     * Worked example with four groups, selectedGroup 1 and three active choices: rows 0 and 1 are
     * groups 0 and 1, rows 2 to 4 are choices 0 to 2, and rows 5 and 6 are groups 2 and 3
     * (position minus 3).
     */
    private Object getCurrentItem(int position) {
        Object object;
        if(selectedGroup == -1 || position <= selectedGroup) {
            object = items.get(position);
        }
        else {
            if(position > selectedGroup + activeItems.size()) {
                object = items.get(position - activeItems.size());
            }
            else {
                object = activeItems.get(position - selectedGroup - 1);
            }
        }

        return object;
    }

    /**
     * Tapping the expanded group collapses it. Tapping a group above it uses the position as is;
     * tapping one below subtracts the current choice count, so row 5 in the example above becomes
     * group 2. The new group's choices then replace activeItems, which changes the row count.
     */
    private void toggleList(Integer position) {
        if(selectedGroup == position){
            selectedGroup = -1;
            activeItem = null;
        }
        else {
            if(selectedGroup == -1 || position < selectedGroup) {
                selectedGroup = position;
            }
            else {
                if(position > selectedGroup + activeItems.size()) {
                    selectedGroup = position - activeItems.size();
                }
            }
            activeItem = items.get(selectedGroup);
            activeItems = items.get(selectedGroup).choices;
        }
        adapter.notifyDataSetChanged();
    }

    private class GroupedChoiceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Collapsed, there is one row per group; expanded, the count is the groups plus the
            // expanded group's choices.
            return(selectedGroup == -1) ? items.size() : items.size() + activeItems.size();
        }

        @Override
        public Object getItem(int i) {
            return getCurrentItem(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = view;
            // The kind of row decides its styling: choices are indented 32dp, bold and have no
            // chevron; groups are indented 24dp with an expand chevron, and the expanded group is
            // bold and accent-coloured with a collapse chevron.
            Object object = getItem(i);

            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                rowView = inflater.inflate(R.layout.category_list_item, viewGroup, false);
            }

            TextView textView = (TextView) rowView.findViewById(R.id.textView);

            int chevronRes;
            int leftPadding;

            boolean isActive = (object == activeItem);
            boolean isChild = object instanceof GroupedChoiceItem;

            chevronRes = (isChild) ? 0 : R.drawable.ic_expand_more;
            leftPadding = (isChild) ? 32 : 24;
            chevronRes = (isActive) ? R.drawable.ic_expand_less : chevronRes;

            textView.setPadding(pxFromDp(leftPadding), 0, pxFromDp(20), 0);

            boolean typeface_bold = isChild || isActive;
            textView.setTypeface(null, (typeface_bold) ? Typeface.BOLD : Typeface.NORMAL);

            int textColor = getResources().getColor((isActive) ? R.color.accent : R.color.text_primary);
            textView.setTextColor(textColor);

            // The row text comes from the object's toString.
            textView.setText(object.toString());
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, chevronRes, 0);

            return rowView;
        }
    }

    // Metoda prevede density pixely na pixely
    private int pxFromDp(final int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 2.625 gives
        // 52.5 + 0.5 = 53, where plain truncation would give 52.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
