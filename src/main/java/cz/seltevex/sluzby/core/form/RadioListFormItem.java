/*
 * A single-choice field backed by the RadioGroup in its view. setChoices replaces the buttons and
 * checks one, and getValue returns the k of the ChoiceItem tagged on the checked button. A
 * required, visible field with nothing checked shows the required-field error in errorTextView.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

import java.util.List;

public class RadioListFormItem extends FormItem<String> {

    private View view;

    public RadioListFormItem(View view, boolean isRequired, String name) {
        this.view = view;
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public String getValue() {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        int count = radioGroup.getChildCount();
        for (int i = 0 ; i < count ; i++) {
            final View child = radioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                if (rb.isChecked()) {
                    // Each RadioButton must carry a ChoiceItem as its tag; children that are not
                    // RadioButtons are skipped.
                    return ((ChoiceItem)child.getTag()).k;
                }
            }
        }
        // Nothing checked gives "", which isValid treats as missing.
        return "";
    }

    @Override
    public boolean isValid() {
        boolean isValid = (view.getVisibility() != View.VISIBLE
                || !isRequired || !TextUtils.isEmpty(getValue()) );
        if (isValid) {
            setErrorString(null);
        } else {
            setErrorString(view.getContext().getString(R.string.form_error_required));
        }
        return isValid;
    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * current is an index into radioButtonList. With three buttons and current 1 the second is
     * checked, while a negative or too large index checks none.
     */
    public void setChoices(List<RadioButton> radioButtonList, int current) {
        // remove previous choices
        RadioGroup group = (RadioGroup) view.findViewById(R.id.radioGroup);
        // Clearing first makes each call replace the choices instead of appending to them.
        group.removeAllViews();

        // add choices
        Integer toCheck = null;
        for (int i = 0 ; i < radioButtonList.size() ; i++) {
            RadioButton choice = radioButtonList.get(i);
            group.addView(choice);
            if (i == current) {
                toCheck = choice.getId();
            }
        }

        // check current item
        if (toCheck != null) {
            // check works by view id, so the buttons need distinct ids.
            group.check(toCheck);
        }
    }

    @Override
    public void setErrorString(String errorString) {
        TextView errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }
}
