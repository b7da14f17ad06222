/*
 * Shows a spinner of the group's child menu items and hosts the fragment for the selected item in
 * the child container. onViewCreated builds the adapter and the accent tint, then initLastSelected
 * restores the item last chosen for this group. Each selection goes through onItemSelected:
 * updateContainer replaces the hosted child fragment, and the item's URL is saved in shared
 * preferences under the group's title.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.adapter.GroupContainerSpinnerAdapter;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;

public class GroupContainerFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Name of the preferences file; each key is a group title and each value is the URL last
     * selected in that group.
     */
    public static final String PREFS_NAME = "GroupContainerFragment";
    private AppCompatSpinner spinner;
    private FrameLayout spinnerLayout;
    private ArrayAdapter<SmartMenuItem> dataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinner = (AppCompatSpinner) view.findViewById(R.id.group_container_spinner);
        spinnerLayout = (FrameLayout) view.findViewById(R.id.group_container_layout);
        spinner.setOnItemSelectedListener(this);
        dataAdapter = new GroupContainerSpinnerAdapter(getActivity(),
                R.layout.simple_spinner_item, items);

        spinner.setAdapter(dataAdapter);
        spinner.setVisibility(View.VISIBLE);

        // A single enabled state mapped to the config's accent colour tints the spinner
        // background.
        spinner.setSupportBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled} //enabled
                },
                new int[]{
                        MobileAppConfig.getConfig().getAccentColor() //enabled
                }
        ));

        spinnerLayout.setVisibility(View.VISIBLE);
        // Runs after setAdapter, so the restored index refers to the adapter's items.
        initLastSelected();
    }

    private void initLastSelected() {
        SharedPreferences preferences = SluzbyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Keyed by title, so two groups with the same title share one saved choice.
        String lastSelectedUrl = preferences.getString(title, "") ;
        if (!TextUtils.isEmpty(lastSelectedUrl)) {
            // The first item with a matching URL wins. For example, saved "b" with item URLs a, b,
            // b selects position 1. If nothing matches, the spinner keeps its current position.
            for (int i = 0; i < items.size(); i++) {
                SmartMenuItem item = (SmartMenuItem) items.get(i);
                if (lastSelectedUrl.equals(item.getUrl())) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }

    private void updateContainer(SmartMenuItem item) {
        Fragment fragment = newInstance(item.getTypeEnum(), item.getActionEnum(), item.getItems(),
                item.getTitle(), item.getUrl());
        // The replace discards the previously hosted child fragment, so only one item's content is
        // shown at a time.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.group_container_layout, fragment).commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SmartMenuItem selectedItem = dataAdapter.getItem(position);
        updateContainer(dataAdapter.getItem(position));
        // Items without a URL are shown but not saved, so the previously saved choice stays in
        // place.
        if (!TextUtils.isEmpty(selectedItem.getUrl())) {
            SluzbyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(title, selectedItem.getUrl()).apply();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first item so the container still shows content.
        updateContainer(dataAdapter.getItem(0));
    }
}
