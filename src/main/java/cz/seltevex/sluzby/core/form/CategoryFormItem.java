/*
 * Backs a form field whose value is a category chosen elsewhere, starting with only a label and an
 * empty value. The constructor copies the definition's name, suggestion types, title and webview
 * handlers, then styles the row's text view as a grey italic placeholder or shows the title. Code
 * that picks a category calls setSelectedItem, which stores the category's value and title and
 * restyles the text. Other code reads the suggestion types, title and handler map through the
 * getters. The field always reports itself valid and shows no errors.
 */
package cz.seltevex.sluzby.core.form;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Map;

public class CategoryFormItem extends FormItem<String> {

    public static final String CATEGORY_FORM_ITEM_NAME = "CATEGORY_FORM_ITEM_NAME";

    @Expose
    private ArrayList<String> suggestionTypes;

    @Expose
    private String title;

    /** Webview message handlers */
    @Expose
    private Map<String, String> webviewHandlers;

    @Expose
    private String value;

    @Expose
    private View view;

    public CategoryFormItem(FormDefinition.FormItem data, View view){
        this.name = data.name;
        this.suggestionTypes = data.suggestionTypes;
        this.title = data.title;
        this.webviewHandlers = data.webviewHandlers;
        this.view = view;
        // The view must contain a valueTextView; both the constructor and setSelectedItem look it
        // up by that id.
        TextView valueTextView = (TextView)view.findViewById(R.id.valueTextView);

        // value has not been assigned yet at this point, so only an empty or null title selects
        // the placeholder branch.
        if (value == null && TextUtils.isEmpty(title))
        {
            valueTextView.setText(R.string.select_category);
            valueTextView.setTextColor(Color.GRAY);
            valueTextView.setTypeface(null, Typeface.ITALIC);
        }
        else {
            // A preset title is shown with the layout's default colour and typeface, not the
            // placeholder styling.
            valueTextView.setText(title);
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        // No selection is ever required, so an empty value still passes validation.
        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setErrorString(String errorString) {
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getSuggestionTypes(){
        return suggestionTypes;
    }

    /**
     * Replaces both value and title with the chosen category's, so getValue afterwards returns the
     * category value rather than anything from the definition.
     */
    public void setSelectedItem(Category selectedItem){
        this.value = selectedItem.getValue();
        this.title = selectedItem.getTitle();

        TextView valueTextView = (TextView)view.findViewById(R.id.valueTextView);
        // Black and normal styling undo the grey italic placeholder that the constructor may have
        // applied.
        valueTextView.setTextColor(Color.BLACK);
        valueTextView.setTypeface(null, Typeface.NORMAL);
        valueTextView.setText(title);
    }

    public Map<String, String> getWebviewHandlers() {
        return webviewHandlers;
    }
}
