/*
 * Adapts a FrameLayout holding a TextInputLayout into a string field whose value is the current
 * text. Failures are shown through TextInputLayout's own error line.
 */
package cz.seltevex.sluzby.core.form;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cz.seltevex.sluzby.core.R;

public class TextFormItem extends FormItem<String> {

    protected TextInputLayout textInputLayout;
    protected FrameLayout frameLayout;

    public TextFormItem(FrameLayout frameLayout, boolean isRequired, String name) {
        this.frameLayout = frameLayout;

        textInputLayout = (TextInputLayout)frameLayout.findViewById(R.id.textInputLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public String getValue() {
        // An empty field gives "" rather than null. The TextInputLayout must wrap an EditText, or
        // getEditText() returns null and this throws.
        return textInputLayout.getEditText().getText().toString();
    }

    @Override
    public boolean isValid() {
        // Non-empty text is demanded only while the frame is visible and the field is required.
        boolean isValid = frameLayout.getVisibility() != View.VISIBLE || !isRequired || !TextUtils.isEmpty(getValue());

        if( isValid ) {
            setErrorString(null);
        } else {
            setErrorString(textInputLayout.getContext().getString(R.string.form_error_required));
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

    @Override
    public boolean isChanged() {
        // Any non-empty text counts as changed, whatever the starting text was.
        return !TextUtils.isEmpty(getEditText().getText().toString());
    }
}
