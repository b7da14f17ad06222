/*
 * Shows the items of a Sort as a single-choice dialog with the active item preselected. Picking an
 * entry moves the active flag to it, sends the chosen SortItem to the target fragment's
 * onActivityResult with request code 4, and closes the dialog.
 */
package cz.seltevex.sluzby.smartfilip.fragments.dialogFragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cz.seltevex.sluzby.smartfilip.R;
import cz.seltevex.sluzby.smartfilip.model.Sort;
import cz.seltevex.sluzby.smartfilip.model.SortItem;

public class SortDialogFragment extends DialogFragment {

    public static final String SORT = "sort";

    private Sort sort;
    private String[] sortItems;
    private int selectedItemIndex;

    /**
     * The Sort is stored as a Serializable argument and read back in onCreate.
     */
    public static SortDialogFragment newInstance(Sort sort) {
        SortDialogFragment fragment = new SortDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SORT, sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no item is flagged active, selectedItemIndex stays 0 and the first entry is
        // preselected; when several are flagged, the last one wins. For example, flags false,
        // true, true preselect index 2.
        sort = (Sort) getArguments().getSerializable(SORT);
        sortItems = new String[sort.items.size()];
        for (int i = 0; i < sort.items.size(); i++) {
            sortItems[i] = sort.items.get(i).title;
            if (sort.items.get(i).isActive) {
                selectedItemIndex = i;
                Log.d("found", "" + i);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(R.string.sort_dialog_title)
                .setSingleChoiceItems(sortItems, selectedItemIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Clears the flag on the previous choice before setting the new one, so at
                        // most one item in this Sort stays active after a tap.
                        sort.items.get(selectedItemIndex).isActive = false;
                        sort.items.get(which).isActive = true;

                        Log.d("unselected", "UnSelected: " + selectedItemIndex);
                        Log.d("selected", "Selected: " + which);

                        selectedItemIndex = which;

                        SortItem sortItem = sort.items.get(which);
                        Intent intent = new Intent();
                        intent.putExtra("sort_item_selected", sortItem);
                        // Result code 1 is passed; the receiving WebViewFragment only looks at
                        // request code 4.
                        getTargetFragment().onActivityResult(4, 1, intent);
                        dialog.dismiss();
                    }
                });

        return alertDialogBuilder.create();
    }
}
