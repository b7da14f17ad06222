/*
 * Wraps a single switch as a boolean form field whose value is the switch's checked state. The
 * switch is tagged with this item, so code that only holds the switch view can get back to the
 * field. Validation always passes.
 */
package cz.seltevex.sluzby.core.form;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import cz.seltevex.sluzby.core.R;

public class CheckboxFormItem extends FormItem<Boolean> {
    private View checkBoxView;
    private SwitchCompat checkBox;

    public CheckboxFormItem(View checkBoxView, boolean isRequired, String name){
        this.checkBoxView = checkBoxView;
        setCheckBox((SwitchCompat) checkBoxView.findViewById(R.id.checkBoxSwitch));
        // The tag ties the switch back to this form item for listeners that receive only the view.
        getCheckBox().setTag(this);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public Boolean getValue() {
        return getCheckBox().isChecked();
    }

    @Override
    public boolean isValid() {
        // An unchecked switch is a valid value (false), so this field is never rejected.
        return true;
    }

    @Override
    public View getView() {
        return checkBoxView;
    }

    @Override
    public void setErrorString(String errorString) {
        // The error goes on the switch itself rather than on a separate text view.
        getCheckBox().setError(errorString);
    }

    public SwitchCompat getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(SwitchCompat checkBox) {
        this.checkBox = checkBox;
    }
}
