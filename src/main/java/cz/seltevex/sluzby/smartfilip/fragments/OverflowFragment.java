/*
 * Lists menu items passed in as a serialized list argument, one text row each with a tinted icon,
 * and opens OverflowMenuActivity for the tapped item. newInstance stores the list, and onCreate
 * reads it back and keeps an inflater. onViewCreated then attaches OverflowAdapter and the click
 * handler. The adapter draws its rows from the shared menuItems.
 */
package cz.seltevex.sluzby.smartfilip.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.activity.OverflowMenuActivity;
import cz.seltevex.sluzby.smartfilip.model.MobileAppConfig;
import cz.seltevex.sluzby.smartfilip.utils.SmartMenuItemHelper;

import java.util.ArrayList;

public class OverflowFragment extends Fragment {

    private static final String ITEM_LIST_PARAM = "ITEM_LIST_PARAM";

    private OverflowAdapter overflowAdapter;
    private ArrayList<SmartMenuItem> menuItems;
    private LayoutInflater layoutInflater;
    private ListView listView;

    /**
     * The list goes into the arguments bundle rather than a field, so onCreate can read it back
     * after the fragment is recreated.
     */
    public static OverflowFragment newInstance(ArrayList<SmartMenuItem> menuItems) {
        OverflowFragment fragment = new OverflowFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_LIST_PARAM, menuItems);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments menuItems stays null and the adapter reports zero rows.
        if (getArguments() != null) {
            menuItems = (ArrayList<SmartMenuItem>) getArguments().getSerializable(ITEM_LIST_PARAM);
        }
        // Kept for the adapter, which inflates rows outside onCreateView.
        layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overflow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        overflowAdapter = new OverflowAdapter();
        listView.setAdapter(overflowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuItems directly, since the adapter shows the items in
                // list order.
                SmartMenuItem menuItem = menuItems.get(position);
                Intent intent = new Intent(getContext(), OverflowMenuActivity.class);
                intent.putExtra("MENU_ITEM_EXTRA", menuItem);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host activity's title to the "more" string once the activity exists.
        getActivity().setTitle(R.string.more);
    }

    class OverflowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so the list asks for no rows from it.
            return menuItems == null ? 0 : menuItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SmartMenuItem menuItem = menuItems.get(position);
            TextView textView;
            // A recycled row is reused and only its text and icon are replaced; a fresh row's
            // layout root has to be a TextView for this cast.
            if (convertView == null) {
                textView = (TextView) layoutInflater.inflate(R.layout.row_overflow_menu, parent, false);
            } else {
                textView = (TextView) convertView;
            }
            // The icon is wrapped so DrawableCompat can tint it with the configured accent colour.
            Drawable drawable = DrawableCompat.wrap(SmartMenuItemHelper
                    .getIconDrawable(getContext(), menuItem));
            DrawableCompat.setTint(drawable, MobileAppConfig.getConfig().getAccentColor());
            textView.setText(menuItem.getTitle());
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return textView;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list changes.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }
    }
}
