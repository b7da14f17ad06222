/*
 * Adapts a bare Spinner into a string form field that is required or optional. setErrorString does
 * nothing here, so a failed isValid shows no message.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import cz.seltevex.sluzby.core.R;

public class SimpleSpinnerFormItem extends FormItem<String> {
    private Spinner spinner;

    public SimpleSpinnerFormItem(Spinner spinner, boolean isRequired, String name) {
        this.spinner = spinner;
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public String getValue() {
        Object selection = spinner.getSelectedItem();

        // When the items are Strings, the value is the 1-based position rather than the text, so
        // selecting the third string gives "3".
        if( selection instanceof String) {
            int selectedID = spinner.getSelectedItemPosition();
            return String.valueOf(selectedID + 1);
        } else {
            // Any other item is turned into text, and no selection gives null, which isValid
            // treats as empty.
            return selection != null ? String.valueOf(selection) : null;
        }
    }

    @Override
    public boolean isValid() {
        boolean isValid = spinner.getVisibility() != View.VISIBLE || !isRequired || !TextUtils.isEmpty(getValue());

        if( isValid ) {
            setErrorString(null);
        } else {
            setErrorString(spinner.getContext().getString(R.string.form_error_required));
        }

        return isValid;
    }

    @Override
    public View getView() {
        return spinner;
    }

    @Override
    public void setErrorString(String errorString) {
    }
}
