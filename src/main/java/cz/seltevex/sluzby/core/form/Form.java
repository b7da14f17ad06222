/*
 * Holds one form step: its items keyed by name in insertion order, plus submit URL, method, title,
 * step flags and a checksum sequence. Validation, change detection and collection of post values
 * each walk the items map in that order and delegate to each FormItem. Check-state changes of
 * checkbox and radio items are forwarded to a listener held weakly, so setFormListener has to be
 * called after the items are put into the map returned by getItems.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * stores field items and visual compotnents
 */
public class Form implements CompoundButton.OnCheckedChangeListener {


    private String title;
    private String submitUrl;
    private Button submitButton;
    private TextView submitView;
    private boolean isSecured;
    /**
     * Names in the order some caller uses them for a checksum; this class only stores the list.
     */
    private List<String> checksumSequnce;
    private boolean hasNextStep;
    private boolean hasPreviousStep;
    private String submitTitle;
    private String submitMethod;
    private String backUrl;

    /**
     * A weak reference, so the form alone does not keep the listener reachable; get() may return
     * null once the listener is collected.
     */
    private WeakReference<FormListener> formListener;

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    /**
     * LinkedHashMap keeps items in the order they were put, which fixes the order of validation,
     * error labels and listener wiring; keys are the names used by getItem.
     */
    private LinkedHashMap<String,FormItem> items;

    public Form(String submitUrl) {
        this.submitUrl = submitUrl;
        items = new LinkedHashMap<String,FormItem>();
    }

    /**
     * Leaves submitUrl null until setSubmitUrl is called.
     */
    public Form(){
        this(null);
    }

    public void setFormListener(FormListener formListener){
        // Wraps the listener anew on each call, replacing any earlier one.
        this.formListener = new WeakReference<FormListener>(formListener);
        // Only items already in the map get this form as their check listener, and items added
        // later are not wired. Checkbox items expose their box through getCheckBox, while other
        // items qualify only when their view is a RadioButton.
        for(FormItem item: items.values()){
            if(item instanceof CheckboxFormItem) {
                ((CheckboxFormItem)item).getCheckBox().setOnCheckedChangeListener(this);
            } else if(item.getView() instanceof RadioButton ) {
                ((RadioButton)item.getView()).setOnCheckedChangeListener(this);
            }
        }
    }

    public LinkedHashMap<String,FormItem> getItems() {
        return items;
    }

    public Button getSubmitButton() {
        return submitButton;
    }

    public void setSubmitButton(Button submitButton) {
        this.submitButton = submitButton;
    }

    public boolean isValid(){
        // Does not stop at the first failure, so isValid is called on every item.
        boolean isValid = true;
        for(FormItem item: items.values()){
            if(!item.isValid()){
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Labels of invalid items in map order; the list is empty when every item is valid.
     */
    public List<String> getFormItemsWithError() {
        List<String> labels = new ArrayList<String>();

        for(FormItem item: items.values()){
            if(!item.isValid()){
                labels.add(item.getLabel());
            }
        }
        return labels;
    }

    public Map<String,Object> getValuesForPost(){
        Map<String,Object> postValues = new HashMap<String, Object>();
        for(FormItem item: items.values()){
            Object value = item.getValue();
            // Empty strings are skipped like nulls, so an item whose value is "" is left out of
            // the post instead of being sent blank.
            if(value instanceof String && TextUtils.isEmpty((String)value))
                continue;
            if(value != null) {
                // The HashMap is keyed by item name, so when two items share a name only the later
                // one's value is kept, and the result has no defined order.
                postValues.put(item.getName(), value);
            }
        }
        return postValues;
    }

    public boolean isFormChanged(){
        boolean isFormChanged  = false;
        for(FormItem item: items.values()){
            // Stops at the first changed item; an empty form counts as unchanged.
            if(item.isChanged()){
                isFormChanged = true;
                break;
            }
        }
        return isFormChanged;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public List<String> getChecksumSequnce() {
        return checksumSequnce;
    }

    public void setChecksumSequnce(List<String> checksumSequnce) {
        this.checksumSequnce = checksumSequnce;
    }

    public void setChecksumSequnce(String[] checksumSequnce) {
        // Arrays.asList returns a fixed-size list backed by the given array.
        this.checksumSequnce = Arrays.asList(checksumSequnce);
    }

    public boolean isSecured() {
        return isSecured;
    }

    public void setSecured(boolean secured) {
        isSecured = secured;
    }

    public FormItem getItem(String name){
        return items.get(name);
    }

    public String getSubmitTitle() {
        return submitTitle;
    }

    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's tag must hold its FormItem; buttons with no tag are ignored.
        FormItem formItem = (FormItem)buttonView.getTag();
        if(formItem!=null){
            formListener.get().onFormItemValueChanged(this,formItem);
        }
    }

    public boolean hasNextStep() {
        return hasNextStep;
    }

    public void setHasNextStep(boolean hasNextStep) {
        this.hasNextStep = hasNextStep;
    }

    public boolean hasPreviousStep() {
        return hasPreviousStep;
    }

    public void setHasPreviousStep(boolean hasPreviousStep) {
        this.hasPreviousStep = hasPreviousStep;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubmitMethod() {
        return submitMethod;
    }

    public void setSubmitMethod(String method) {
        this.submitMethod = method;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    /**
     * Implemented by whatever needs to react when a checkbox or radio item in this form is
     * toggled.
     */
    public interface FormListener {
        void onFormItemValueChanged(Form form, FormItem formItem);
    }
}
