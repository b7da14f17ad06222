/*
 * Holds a single string answer for a form row and checks it against the row's required flag,
 * showing or hiding the row's error text. The value is set from outside through setValue. Of this
 * class's own fields only value carries @Expose for Gson, so the row view and service are not
 * serialized with it. isValid writes the error text as a side effect, so each validation also
 * updates the row on screen.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;

public class WysiwygFormItem extends FormItem<String> {
    private View row;
    @Expose
    private String value;
    private String service;

    public WysiwygFormItem(View row, boolean isRequired, String name, String service) {
        this.row = row;
        this.isRequired = isRequired;
        this.name = name;
        this.service = service;
        // The row view carries the item name as its tag.
        this.row.setTag(name);
    }

    public View getRow() {
        return row;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        // A hidden row or a non-required item always passes. Only a visible, required row with a
        // null or empty value fails.
        boolean isValid = !(row.getVisibility() == View.VISIBLE
                && isRequired && (TextUtils.isEmpty(getValue())));

        if (isValid) {
            setErrorString(null);
        } else {
            setErrorString(row.getContext().getString(R.string.form_error_required));
        }

        return isValid;
    }

    @Override
    public View getView() {
        return row;
    }

    @Override
    public void setErrorString(String errorString) {
        TextView errorTextView = (TextView)row.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        // A null or empty error string hides the error view, and any other string shows it.
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
