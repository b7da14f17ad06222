/*
 * Base for one form field: each subclass supplies its current value, its validation, its Android
 * view and where its error text goes. This class keeps the shared settings: required flag, name,
 * default value, visibility rule, label and autofill key. setViewVisibility lets another item's
 * value show or hide this item's view, and isChanged by default counts any non-null value as a
 * change.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;

import java.util.Map;

public abstract class  FormItem<T> {

    @Expose
    protected boolean isRequired;

    @Expose
    protected String name;

    @Expose
    protected Object defaultValue;

    @Expose
    protected String visibilityType;

    @Expose
    protected Object visibility;

    @Expose
    protected String label;

    @Expose
    protected String autofillItemKey;

    public abstract T getValue();

    public abstract boolean isValid();

    public abstract View getView();

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public abstract void setErrorString(String errorString);

    public String getVisibilityType() {
        return visibilityType;
    }

    public void setVisibilityType(String visibilityType) {
        this.visibilityType = visibilityType;
    }

    public Object getVisibility() {
        return visibility;
    }

    public void setVisibility(Object visibility) {
        this.visibility = visibility;
    }

    /**
     * Acts only when both arguments are non-null and the entry key equals the condition item's
     * name. It then compares string forms, so an entry ("kind", 2) shows the view when the
     * condition value is 2 and hides it with GONE when the value is 3. The condition item's value
     * and this item's view must be non-null at that point.
     */
    public void setViewVisibility(Map.Entry<String, Object> visibilityEntry, FormItem conditionItem) {
        if(visibilityEntry != null && conditionItem != null) {
            if(visibilityEntry.getKey().equals(conditionItem.getName())) {
                String condition = visibilityEntry.getValue().toString();
                String value = conditionItem.getValue().toString();
                getView().setVisibility((condition.equals(value)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAutofillItemKey() {
        return autofillItemKey;
    }

    public void setAutofillItemKey(String autofillItemKey) {
        this.autofillItemKey = autofillItemKey;
    }

    public boolean isChanged() {
        return getValue() != null;
    }
}
