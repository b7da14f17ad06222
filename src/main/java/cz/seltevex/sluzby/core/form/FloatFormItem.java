/*
 * Wraps a text input as a numeric form field whose value is a Gson JsonPrimitive holding a Float.
 * getValue parses the current text each time it is called. isValid marks a visible, required field
 * invalid when that parse gives no value. Errors appear on the TextInputLayout.
 */
package cz.seltevex.sluzby.core.form;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.gson.JsonPrimitive;

import cz.seltevex.sluzby.core.R;

public class FloatFormItem extends FormItem<JsonPrimitive>{

    protected FrameLayout frameLayout;
    protected TextInputLayout textInputLayout;

    public FloatFormItem(FrameLayout frameLayout, boolean isRequired, String name){
        this.frameLayout = frameLayout;
        // The frame must contain a textInputLayout with an EditText, which getValue and
        // getEditText rely on.
        textInputLayout = (TextInputLayout) frameLayout.findViewById(R.id.textInputLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public JsonPrimitive getValue() {
        // Text that does not parse returns null instead of throwing; for example "3.5" gives 3.5,
        // while "" or "abc" is logged and gives null.
        JsonPrimitive primitive = null;
        try {
            Float value = Float.valueOf(textInputLayout.getEditText().getText().toString());
            primitive = new JsonPrimitive(value);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return primitive;
    }

    @Override
    public boolean isValid() {

        // An optional or hidden field always passes, whatever its text, and any error shown
        // earlier is left as it is.
        if (isRequired && frameLayout.getVisibility() == View.VISIBLE) {
            boolean isValid = true;
            if (getValue() == null) {
                isValid = false;
            }

            if (isValid) {
                setErrorString(null);
            } else {
                setErrorString(textInputLayout.getContext().getString(R.string.form_error_required));
            }
            return isValid;
        }

        return true;
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    @Override
    public void setErrorString(String errorString) {
        textInputLayout.setError(errorString);
    }

    public EditText getEditText(){
        return textInputLayout.getEditText();
    }
}
