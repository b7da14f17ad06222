/*
 * Shows the category tree as a flat, expandable list inside an alert dialog. The list starts with
 * the base categories. Tapping a row's arrow inserts that row's children right after it and
 * collapses any open row with the same parentId; tapping the arrow again removes its descendants.
 * Tapping a row's text sends that item to the target fragment's onActivityResult with request code
 * 1 and closes the dialog.
 */
package cz.seltevex.sluzby.smartfilip.fragments.dialogFragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.model.orneodao.CategoryItem;
import cz.seltevex.sluzby.smartfilip.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class CategoriesDialogFragment extends DialogFragment {
    /**
     * The same list backs the adapter, so rows inserted or removed here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<CategoryItem> items;
    /**
     * Rows that are currently expanded. getView uses this list to pick the expand-less icon and
     * the accent colour.
     */
    private LinkedList<CategoryItem> activeItems = new LinkedList<>();
    private CategoryListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list from getBaseCategories is then grown and shrunk in place as rows are toggled.
        items = (ArrayList) CategoryItem.getBaseCategories();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_categories, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        adapter = new CategoryListAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view)
                .setTitle(R.string.category_dialog_title);

        return alertDialogBuilder.create();
    }

    /**
     * position comes from the adapter row that was tapped; the same position value is passed to
     * toggleList.
     */
    private void openItem(Integer position) {
        CategoryItem itemClicked = items.get(position);
        Intent intent = new Intent();
        intent.putExtra("category_item_selected", itemClicked);
        getTargetFragment().onActivityResult(1, 1, intent);
        dismiss();
    }

    private void toggleList(Integer position) {
        CategoryItem clickedItem = items.get(position);

        // Children are inserted in order right after the clicked row. For example, expanding
        // position 2 puts its children at positions 3, 4, and so on.
        int indexForChild = position + 1;
        if (!activeItems.contains(clickedItem)) {
            // The sibling is looked up before the clicked row is added to activeItems, so the
            // lookup cannot return the clicked row itself; the sibling is collapsed after the
            // insert.
            CategoryItem closeItem = findSibling(clickedItem);

            // Children are loaded only the first time a row is expanded; later expansions reuse
            // the loaded list.
            if (clickedItem.children == null) {
                clickedItem.loadChildren();
            }

            for (CategoryItem child : clickedItem.children) {
                items.add(indexForChild++, child);
                // The parent link lets getView compute the child's indent from the parent's
                // padding.
                child.parent = clickedItem;
            }
            activeItems.add(clickedItem);

            removeChildren(closeItem);

        } else {
            removeChildren(clickedItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the item's child rows depth-first, clearing any expanded grandchildren first, and
     * then marks the item as collapsed. A null item is a no-op, which covers the case where
     * findSibling found no open sibling.
     */
    private void removeChildren(CategoryItem item) {
        if (item != null) {
            for (CategoryItem child : item.children) {
                if (child.children != null && child.children.size() > 0) {
                    removeChildren(child);
                }

                items.remove(child);
            }

            if (activeItems.contains(item)) {
                activeItems.remove(item);
            }
        }
    }

    /**
     * Returns the first expanded row that shares the clicked row's parentId, or null when none is
     * open at that level.
     */
    private CategoryItem findSibling(CategoryItem clickedItem) {
        Iterator<CategoryItem> iterator = activeItems.iterator();
        while (iterator.hasNext()) {
            CategoryItem item = iterator.next();
            if (clickedItem.parentId.equals(item.parentId)) {
                return item;
            }
        }
        return null;
    }


    private class CategoryListAdapter extends ArrayAdapter<CategoryItem> {

        public CategoryListAdapter(Context context, ArrayList<CategoryItem> items) {
            super(context, R.layout.category_list_item, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryItem item = items.get(position);

            View rowView = convertView;
            ViewHolder viewHolder;

            // Check if an existing view is being reused, otherwise inflate the view
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                rowView = inflater.inflate(R.layout.category_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) rowView.findViewById(R.id.textView);
                viewHolder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
                rowView.setTag(viewHolder);
            }

            // get the object holder
            viewHolder = (ViewHolder) rowView.getTag();

            boolean isActiveItem = activeItems.contains(item);
            boolean hasSubmenu = item.hasChildren();

            // The indent grows by 12dp per level: a top-level row (parentId -1) gets 24dp, its
            // child 36dp and its grandchild 48dp. This relies on the parent row, which sits above
            // its children, having been bound first.
            item.paddingLeft = item.parentId == -1 ? 24 : item.parent.paddingLeft + 12;

            // A row without children gets resource 0 and a hidden image; an expanded row shows
            // expand-less, and a collapsed parent shows expand-more.
            int imageSrc = 0;
            if (hasSubmenu) {
                imageSrc = R.drawable.ic_expand_more;
            }
            if (isActiveItem) {
                imageSrc = R.drawable.ic_expand_less;
            }

            // set the item name on the TextView and it's image
            viewHolder.textView.setPadding(pxFromDp(item.paddingLeft), 0, pxFromDp(20), 0);
            viewHolder.textView.setTypeface(null, item.parentId == -1 ? Typeface.BOLD : Typeface.NORMAL);
            viewHolder.textView.setTextColor(getResources().getColor(isActiveItem ? R.color.accent : R.color.text_primary));
            viewHolder.textView.setText(item.toString());

            viewHolder.imageView.setImageResource(imageSrc);
            viewHolder.imageView.setVisibility(hasSubmenu ? View.VISIBLE : View.GONE);

            // The listeners are set again on every bind, so a recycled row acts on its current
            // position, not on the position it was first created for.
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openItem(position);
                }
            });

            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleList(position);
                }
            });

            return rowView;
        }

        private class ViewHolder {
            TextView textView;
            ImageView imageView;
        }

        /**
         * Converts dp to pixels and rounds to the nearest pixel. For example, 20dp at density
         * 2.625 gives 52.5 + 0.5 = 53 pixels.
         */
        private int pxFromDp(int dp) {
            float scale = getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }
    }
}
