/*
 * Carries a fixed value under a name with no view; it always validates, never reports a change and
 * sets no error text.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;

public class HiddenFormItem extends FormItem<Object> {

    @Expose Object defValue = "";
    public HiddenFormItem(Object value, String name) {
       defValue = value;
       // whole-number doubles are sent as integers
       if (defValue instanceof Double && ((Double) defValue).intValue() == ((Double) defValue).doubleValue()){
           // For example 5.0 becomes the Integer 5, while 5.5 stays a Double.
           defValue = ((Double) defValue).intValue();
       }
        this.name = name;
    }

    @Override
    public Object getValue() {
        return defValue;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void setErrorString(String errorString) {

    }

    /**
     * Returns false even though getValue is non-null, unlike the base rule.
     */
    @Override
    public boolean isChanged() {
        return false;
    }
}
