/*
 * Shows each SmartMenuItem as a row with a title and a frame that hosts a fragment built from the
 * item's type, action, children, title and URL. Each bind gives the row's container the id
 * position+1 and commits a transaction through the shared FragmentManager that places the fragment
 * into that id, so whole fragments are nested inside list rows.
 */
package cz.seltevex.sluzby.smartfilip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.SmartMenuItem;
import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GroupContainerRowsAdapter extends RecyclerView.Adapter<GroupContainerRowsAdapter.GroupRowViewHolder> {

    private List<SmartMenuItem> items;
    private FragmentManager fragmentManager;

    public GroupContainerRowsAdapter(List<SmartMenuItem> list, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        updateList(list);
    }

    public void updateList(List<SmartMenuItem> list) {
        // A null list becomes an empty one; a non-null list is kept by reference.
        this.items = list == null ? new ArrayList<SmartMenuItem>() : list;
        notifyDataSetChanged();
    }

    @Override
    public GroupRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group, parent, false);
        return new GroupRowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupRowViewHolder holder, int position) {

        SmartMenuItem item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // Position 0 gets id 1, position 1 gets id 2, and so on, so each visible row's container
        // has its own id for replace() to target.
        holder.container.setId(position+1);
        Fragment groupFragment = BaseFragment.newInstance(item.getTypeEnum(), item.getActionEnum(),
                item.getItems(), item.getTitle(), item.getUrl());

        // The fragment is replaced on every bind, so a recycled row gets a fresh fragment for its
        // new position; the one it showed before, under its old id, is removed with it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (holder.fragment != null) {
            transaction.remove(holder.fragment);
        }
        holder.fragment = groupFragment;
        // commit() schedules the transaction rather than running it at once, so the fragment
        // attaches shortly after the bind returns.
        transaction.replace(position+1, groupFragment).commit();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GroupRowViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        FrameLayout container;
        /**
         * The fragment currently shown in this holder's container, kept so that the next bind can
         * remove it.
         */
        Fragment fragment;

        public GroupRowViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.group_row_title);
            container = (FrameLayout) itemView.findViewById(R.id.group_row_layout);
        }
    }
}
