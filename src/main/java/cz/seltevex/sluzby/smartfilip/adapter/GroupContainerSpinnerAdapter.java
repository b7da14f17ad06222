package cz.seltevex.sluzby.smartfilip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;

import java.util.List;

/**
 * Spinner adapter of a group's child items; each row shows the item's title, since SmartMenuItem
 * has no toString of its own. The resource's root view must be a TextView.
 */
public class GroupContainerSpinnerAdapter extends ArrayAdapter<SmartMenuItem> {

    public GroupContainerSpinnerAdapter(Context context, int resource, List<SmartMenuItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter first fills the row with the item's toString, and the title overwrites it
        // here. Rows are reused, so the text is set on every call.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText(getItem(position).getTitle());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The same applies to the open list, which uses the drop-down resource, or the main
        // resource when none is set.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setText(getItem(position).getTitle());
        return textView;
    }
}
