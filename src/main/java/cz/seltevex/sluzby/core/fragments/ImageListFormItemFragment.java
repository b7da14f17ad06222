/*
 * Base class for fragments that let the user pick one choice item. It reads the choices, the
 * preselected key and the label from the host activity's intent. Subclasses call chooseSelected to
 * return the pick as an OK result and close the activity.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import cz.seltevex.sluzby.core.form.ChoiceItem;

import java.util.List;

public abstract class ImageListFormItemFragment extends Fragment {
    public static String URL_LIST_KEY = "URL_LIST_KEY";
    public static String LABEL_KEY = "LABEL_KEY";
    public static String BUTTON_TEXT_KEY = "BUTTON_TEXT_KEY";
    public static String SELECTED_KEY_KEY = "SELECTED_KEY_KEY";
    public static String SELECTED_KEY_VALUE = "SELECTED_KEY_VALUE";

    protected int selectedItemIndex = 0;
    protected String label;
    protected List<ChoiceItem> choiceItems;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An unchecked cast of the serializable extra; it must be set before getSelectedItemIndex,
        // which loops over it.
        choiceItems = (List<ChoiceItem>) getActivity().getIntent().getSerializableExtra(URL_LIST_KEY);
        selectedItemIndex = getSelectedItemIndex(getActivity().getIntent().getStringExtra(SELECTED_KEY_KEY));
        label = getActivity().getIntent().getStringExtra(LABEL_KEY);
        if (label != null) {
            getActivity().setTitle(label);
        }
    }

    protected void chooseSelected(String selectedKey, String selectedValue) {
        // The incoming intent is reused as the result, so its original extras go back together
        // with the selection.
        Intent resultIntent = getActivity().getIntent();
        resultIntent.putExtra(SELECTED_KEY_KEY, selectedKey);
        resultIntent.putExtra(SELECTED_KEY_VALUE, selectedValue);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * A linear search by key that falls back to 0 when nothing matches. A null key or an empty
     * list also gives 0, even though an empty list has no item 0.
     */
    protected int getSelectedItemIndex(String selectedKey) {
        for (int i = 0; i < choiceItems.size(); i++) {
            if (choiceItems.get(i).k.equals(selectedKey)) {
                return i;
            }
        }

        return 0;
    }
}
