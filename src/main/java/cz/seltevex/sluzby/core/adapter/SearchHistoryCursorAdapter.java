/*
 * Binds search history rows from a cursor into a layout showing what was searched and where. Rows
 * whose IsAresSearch column is 1 hide the where text.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

public class SearchHistoryCursorAdapter extends CursorAdapter {

    final LayoutInflater layoutInflater;

    public SearchHistoryCursorAdapter(Context context, Cursor c) {
        // The true flag turns on auto-requery, so the adapter refreshes when the cursor reports a
        // content change.
        super(context, c, true);
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.item_search_history, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Looks up the views on every bind instead of caching them.
        TextView whereTextView = (TextView) view.findViewById(R.id.tvWhere);
        TextView whatTextView = (TextView) view.findViewById(R.id.tvWhat);
        // An exception from reading a column is printed, and the rest of that row is left unbound.
        try {
            boolean isAresSearch = cursor.getInt(cursor.getColumnIndex("IsAresSearch")) == 1;
            whatTextView.setText(cursor.getString(cursor.getColumnIndex("WhatText")));
            whereTextView.setText(cursor.getString(cursor.getColumnIndex("WhereText")));
            whereTextView.setVisibility(isAresSearch ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
