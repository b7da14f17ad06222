/*
 * Wraps a container of checkbox rows as one form field whose value is a list of the checked choice
 * keys. Rows are added with addChoice and removed with clearChoices. getValue and isValid both
 * walk the container's children and look for a checkBoxSwitch in each one. isValid writes its
 * result to the row's errorTextView through setErrorString.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

public class CheckBoxListFormItem extends FormItem<String> {

    /**
     * Outer view of the field; it holds both the container and the errorTextView.
     */
    private View checkBoxListView;
    private LinearLayout checkBoxContainer;

    public CheckBoxListFormItem(View view, boolean isRequired, String name){
        checkBoxListView = view;
        checkBoxContainer = (LinearLayout)view.findViewById(R.id.checkboxLinearLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    /**
     * Rows without a switch are skipped; each checked row must carry a ChoiceItem tag.
     * With keys a and c checked the result is ['a','c']; with none checked it is [].
     */
    @Override
    public String getValue() {
        // The string is built so that every key gets a leading comma; the first comma is stripped
        // afterwards.
        String returnValue = "[";
        int count = checkBoxContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // each child is a form_checkbox row: the switch in it, the ChoiceItem on the row
            Object checkBox = checkBoxContainer.getChildAt(i).findViewById(R.id.checkBoxSwitch);
            if (checkBox instanceof CompoundButton) {
                if (((CompoundButton) checkBox).isChecked()) {
                    returnValue += ",'" + ((ChoiceItem) checkBoxContainer.getChildAt(i).getTag()).k + "'";
                }
            }
        }
        // Removes the comma added before the first key; for example "[,'a','c'" becomes
        // "['a','c'". When nothing is checked there is no comma, so the string stays "[".
        returnValue = returnValue.replaceFirst(",", "");
        return returnValue + "]";
    }

    @Override
    public boolean isValid() {

        // The required check runs only while the field is visible and required; a hidden or
        // optional list always passes and has its error cleared.
        if (checkBoxListView.getVisibility() == View.VISIBLE && isRequired) {
            int count = checkBoxContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                Object checkBox = checkBoxContainer.getChildAt(i).findViewById(R.id.checkBoxSwitch);
                if (checkBox instanceof CompoundButton) {
                    // One checked switch is enough, so the loop stops at the first match and
                    // clears any earlier error.
                    if (((CompoundButton) checkBox).isChecked()) {
                        setErrorString(null);
                        return true;
                    }
                }
            }
            setErrorString(checkBoxListView.getContext().getString(R.string.form_error_required));
            return false;
        }

        setErrorString(null);
        return true;
    }

    @Override
    public View getView() {
        return checkBoxListView;
    }

    public void addChoice(View choice){
        checkBoxContainer.addView(choice);
    }

    public void clearChoices(){
        checkBoxContainer.removeAllViews();
    }

    @Override
    public void setErrorString(String errorString) {
        TextView errorTextView = (TextView) checkBoxListView.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        // A null or empty message hides the error view, so clearing an error also collapses its
        // space.
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }
}
