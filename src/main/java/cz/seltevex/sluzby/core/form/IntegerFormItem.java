/*
 * A whole-number field inside a TextInputLayout. The typed text is parsed as an int and returned
 * as a JsonPrimitive. A required, visible field without a parsable number gets the required-field
 * error on the layout.
 */
package cz.seltevex.sluzby.core.form;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.JsonPrimitive;

import cz.seltevex.sluzby.core.R;

public class IntegerFormItem extends FormItem<JsonPrimitive> {

    protected TextInputLayout textInputLayout;
    protected FrameLayout frameLayout;

    public IntegerFormItem(FrameLayout view, boolean isRequired, String name) {
        frameLayout=view;
        textInputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public JsonPrimitive getValue() {
        // Empty text gives null. Text that Integer.valueOf rejects, such as "12a" or "3000000000"
        // (above the int range), is caught, its stack trace is printed and null is returned. "-5"
        // yields -5.
        try {
            String text = textInputLayout.getEditText().getText().toString();
            if(!TextUtils.isEmpty(text)){
                return new JsonPrimitive(Integer.valueOf(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // Optional or hidden fields count as valid without any check, and no error is set or
        // cleared.
        if (isRequired && frameLayout.getVisibility() == View.VISIBLE) {
            isValid = getValue() != null;
            if (isValid) {
                setErrorString(null);
            } else {
                setErrorString(textInputLayout.getContext().getString(R.string.form_error_required));
            }
        }
        return isValid;
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    public EditText getEditText() {
        return textInputLayout.getEditText();
    }

    @Override
    public void setErrorString(String errorString) {
        textInputLayout.setError(errorString);
    }
}
