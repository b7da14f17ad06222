/*
 * Lets the user pick one image for a field from a list of ChoiceItems, where k is an id and v is
 * an image URL. The constructor copies its settings from a FormDefinition.FormItem and keeps the
 * chosen id as a String value. findImage turns an id back into its URL, and setImage shows a URL
 * in the row, replacing the hint with the image. getModeEnum maps the mode string to single or
 * grid display.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;

import java.util.ArrayList;

public class ImageListFormItem extends FormItem<String> {


    public enum Mode {
        NONE,
        SINGLE,
        GRID
    }
    @Expose
    private View row;

    @Expose
    private ArrayList<ChoiceItem> choicesUrl;


    @Expose
    private String value;

    @Expose
    private String mode;

    @Expose
    private String buttonTitle;

    /**
     * Shadows the inherited label; getLabel and setLabel below read and write this field, not the
     * base one.
     */
    @Expose
    private String label;


    public ImageListFormItem(View row, FormDefinition.FormItem data) {
        this.row = row;
        this.isRequired = data.isRequired;
        this.name = data.name;
        this.mode = data.mode;
        this.choicesUrl = data.choices;
        this.label = data.label;
        this.buttonTitle = data.chooseTitle;
        // The raw value is cast to String, so a value of any other type throws ClassCastException
        // here.
        this.value = (String) data.value;
        row.setTag(name);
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
        // Valid when the row is hidden, the item is optional, or a value is set; a visible
        // required row whose value is null or "" fails.
        boolean isValid = (row.getVisibility() != View.VISIBLE
                || !isRequired || !TextUtils.isEmpty(getValue()));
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
    }

    public ArrayList<ChoiceItem> getChoicesUrl() {
        return choicesUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setChoicesUrl(ArrayList<ChoiceItem> choicesUrl) {
        this.choicesUrl = choicesUrl;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public Mode getModeEnum() {
        // Matching is case-sensitive: "grid" gives GRID, but "Grid" or any other string gives
        // NONE.
        return mode.equals("single") ? Mode.SINGLE : mode.equals("grid") ? Mode.GRID : Mode.NONE;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setImage(Context context, String url) {
        Picasso.with(context).load(url).into((ImageView) getView().findViewById(R.id.imageView));
        getView().findViewById(R.id.hintTextView).setVisibility(View.GONE);
        getView().findViewById(R.id.imageView).setVisibility(View.VISIBLE);
    }

    /**
     * Searches the choices in order by id; the first match wins, and null means no choice has that
     * id. choicesUrl must not be null.
     */
    public String findImage(String id){
        for (ChoiceItem item: choicesUrl) {
            if (item.k.equals(id)){
                return item.v;
            }
        }
        return null;
    }
}
