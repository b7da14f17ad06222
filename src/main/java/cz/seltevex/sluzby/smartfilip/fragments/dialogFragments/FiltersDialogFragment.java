/*
 * Lets the user switch filter items on and off and returns the choice to the fragment that opened
 * the dialog. onCreate flattens filter.groups into rows, skipping null groups and null item lists.
 * The dialog's list shows those rows through FilterListAdapter, and a tap flips isActive on the
 * row's item. Because rows holds the very item objects of filter.groups, the filter sent on apply
 * already carries the flips, and getFilterUrl reads the same rows to build the url. Cancel only
 * closes the dialog and leaves any flips on the items.
 */
package cz.seltevex.sluzby.smartfilip.fragments.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.Filter;
import cz.seltevex.sluzby.smartfilip.model.FilterGroup;
import cz.seltevex.sluzby.smartfilip.model.FilterGroupItem;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

import java.util.ArrayList;

/**
 * Lists the filter's groups, each under a header row, with a check per item. Applying sends the
 * filter with its changed isActive flags ("filter_selected") and the filter url with the active
 * items as query parameters, groupName=name ("filter_url"), back to the target fragment.
 */
public class FiltersDialogFragment extends DialogFragment {

    public static final String FILTER = "filter";

    private Filter filter;
    /**
     * The groups flattened: a header row (FilterGroupItem.newDivider) before each group's items.
     */
    private ArrayList<FilterGroupItem> rows = new ArrayList<>();
    private FilterListAdapter adapter;

    public static FiltersDialogFragment newInstance(Filter filter) {
        FiltersDialogFragment fragment = new FiltersDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(FILTER, filter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance. The filter must be non-null, while its groups and each
        // group's items may be null.
        filter = (Filter) getArguments().getSerializable(FILTER);
        if (filter.groups != null) {
            for (FilterGroup group : filter.groups) {
                // One header per group, even when the group has no items.
                rows.add(FilterGroupItem.newDivider(group.title));
                if (group.items != null) {
                    rows.addAll(group.items);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because AlertDialog takes it as its content view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_filters, null);
        ListView listView = (ListView) view.findViewById(R.id.filtersListView);

        adapter = new FilterListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flags are changed on the shared Filter object, as the sort dialog does.
                FilterGroupItem item = rows.get(position);
                // Headers never reach here, since isEnabled turns them off.
                item.isActive = !item.isActive;
                // Redraws the rows so the check mark follows the new flag.
                adapter.notifyDataSetChanged();
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view)
                .setTitle(R.string.filter_dialog_title)
                .setPositiveButton(R.string.filter_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("filter_selected", filter);
                        intent.putExtra("filter_url", getFilterUrl());
                        // Result codes (3, 1) tell the target fragment that a filter was applied; a
                        // target fragment must be set.
                        getTargetFragment().onActivityResult(3, 1, intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        return alertDialogBuilder.create();
    }

    /**
     * The filter url with one groupName=name query parameter per active item; null without a url.
     */
    private String getFilterUrl() {
        if (filter.url == null) {
            return null;
        }
        // buildUpon keeps the url's own path and query, and appendQueryParameter encodes each pair
        // and adds it in row order. For example, url base?page=1 with active items named red and
        // blue in group color gives base?page=1&color=red&color=blue, so a group name repeats once
        // per active item.
        Uri.Builder builder = Uri.parse(filter.url).buildUpon();
        for (FilterGroupItem item : rows) {
            // Header rows and inactive items add nothing, so with nothing active the result is the
            // parsed url rebuilt without new parameters.
            if (item.itemType == FilterGroupItem.FilterItemType.ITEM && item.isActive) {
                builder.appendQueryParameter(item.groupName, item.name);
            }
        }
        return builder.build().toString();
    }

    /**
     * Adapter over rows that draws a bold header in the accent color for HEADER rows and a
     * checkable line for every other row.
     */
    private class FilterListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public FilterGroupItem getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There is one view type per enum value, and getItemViewType returns the row's
            // ordinal, which stays below this count. ListView then only passes a convertView
            // inflated for the same type, so the casts in getView hold.
            return FilterGroupItem.FilterItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).itemType.ordinal();
        }

        /**
         * Header rows are not clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return rows.get(position).itemType == FilterGroupItem.FilterItemType.ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterGroupItem item = rows.get(position);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (item.itemType == FilterGroupItem.FilterItemType.HEADER) {
                TextView textView = (TextView) (convertView != null ? convertView
                        : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
                textView.setTypeface(null, Typeface.BOLD);
                // Read from the current config on each bind.
                textView.setTextColor(MobileAppConfig.getConfig().getAccentColor());
                textView.setText(item.title);
                return textView;
            } else {
                CheckedTextView textView = (CheckedTextView) (convertView != null ? convertView
                        : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
                textView.setText(item.title);
                // Needed on every bind because a reused view keeps the previous row's check.
                textView.setChecked(item.isActive);
                return textView;
            }
        }
    }
}
