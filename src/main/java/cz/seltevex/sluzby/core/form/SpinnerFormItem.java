/*
 * Binds a layout holding a Spinner (id spinner) and an errorTextView to a string field whose items
 * are ChoiceItem key/label pairs. Choices arrive either directly through setChoices or from
 * choicesUrl via ChoicesTask, which makes a blocking request off the main thread and installs the
 * adapter back on it. setColourSpinner must be called before setChoices runs for the colour-swatch
 * adapter to be used. getValue reports the selected item's key as text, and setDefaultValue
 * selects an item by key from a form definition.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.ws.RestClient;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.List;

public class SpinnerFormItem extends FormItem<String> {

    private View spinnerView;

    private Spinner spinner;

    @Expose
    private String choicesUrl;

    private boolean isColourSpinner = false;

    public SpinnerFormItem(View spinnerView, boolean isRequired, String name) {
        this.spinnerView = spinnerView;
        // the spinner is there before its choices (which may load from choicesUrl later)
        this.spinner = (Spinner) spinnerView.findViewById(R.id.spinner);
        this.isRequired = isRequired;
        this.name = name;
    }

    public void setColourSpinner(boolean isColourSpinner) {
        this.isColourSpinner = isColourSpinner;
    }

    @Override
    public String getValue() {
        // The spinner is looked up again from the layout. The selected item must be a ChoiceItem
        // or the cast throws.
        Spinner spinner = (Spinner)spinnerView.findViewById(R.id.spinner);
        ChoiceItem item = (ChoiceItem)spinner.getSelectedItem();
        return item == null ? null : String.valueOf(item.k);
    }

    @Override
    public boolean isValid() {
        // Hidden or optional fields always pass. Otherwise a selected key with non-empty text is
        // required.
        boolean isValid = spinnerView.getVisibility() != View.VISIBLE || !isRequired || !TextUtils.isEmpty(getValue());

        if( isValid ) {
            setErrorString(null);
        } else {
            setErrorString(spinnerView.getContext().getString(R.string.form_error_required));
        }

        return isValid;
    }

    @Override
    public View getView() {
        return spinnerView;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Only a string that URLUtil.isValidUrl accepts is stored and starts a fetch. Anything else,
     * null included, is ignored and the current choices stay.
     */
    public void setChoicesUrl(String choicesUrl) {
        if( URLUtil.isValidUrl(choicesUrl)) {
            this.choicesUrl = choicesUrl;
            ChoicesTask task = new ChoicesTask();
            task.execute();
        }
    }

    /**
     * doInBackground runs on a worker thread, so the synchronous request does not block the UI.
     * onPostExecute runs on the main thread, where the adapter can be replaced.
     */
    class ChoicesTask extends AsyncTask<Void, Void, List<ChoiceItem>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ChoiceItem> doInBackground(Void... params) {
            // the URL answers with the choices as a form item has them: {"choices": [{k, v}, ...]}
            RestResponse<FormDefinition.FormItem> response = new SluzbyRestClient().makeRequestSync(choicesUrl, null,
                    RestClient.RequestType.GET, null, null, FormDefinition.FormItem.class);
            // A missing result gives null, and onPostExecute skips it, so a failed request leaves
            // the spinner as it was.
            return response.getResult() == null ? null : response.getResult().choices;
        }

        @Override
        protected void onPostExecute(List<ChoiceItem> choices) {
            if( choices != null ) {
                // An exception while building the adapter is only printed, which keeps the
                // previous choices.
                try {
                    setChoices(choices);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setChoices(List<ChoiceItem> choices) {
        // The spinner reference is refreshed before the adapter is replaced. The adapter type
        // follows isColourSpinner at this moment, not when the item was created.
        spinner = (Spinner) spinnerView.findViewById(R.id.spinner);

        ArrayAdapter<ChoiceItem> adapter = null;
        if( !isColourSpinner) {
            adapter = new ArrayAdapter<ChoiceItem>(spinnerView.getContext(), R.layout.spinner_item, choices);
        } else {
            adapter = new ColorSpinnerArrayAdapter(spinnerView.getContext(), choices);
        }
        // The drop-down resource is set for both adapters, but the colour adapter overrides
        // getDropDownView and draws its own rows.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }


    /**
     * Keys are compared with equals, so formItem.value must have the same type as item.k as well
     * as the same content. The index found is applied to the spinner, so its adapter must already
     * hold formItem.choices in the same order. choices must be non-null whenever value is set.
     */
    public void setDefaultValue(FormDefinition.FormItem formItem) {
        if( formItem.value != null ) {
            for( int i = 0; i < formItem.choices.size(); i++ ) {
                ChoiceItem item = formItem.choices.get(i);
                if( item.k.equals(formItem.value)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    public void setErrorString(String errorString) {
        TextView errorTextView = (TextView) spinnerView.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    /**
     * Draws both the closed spinner and its drop-down rows from spinner_item_color, with the label
     * beside a rectangle in the choice's colour. Passing resource 0 to the superclass works
     * because both view methods are overridden.
     */
    public class ColorSpinnerArrayAdapter extends ArrayAdapter<ChoiceItem> {
        Context context;
        List<ChoiceItem> choices;

        public ColorSpinnerArrayAdapter(Context context, List<ChoiceItem> choices) {
            super(context, 0, choices);
            this.context =context;
            this.choices = choices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return  getMyView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return  getMyView(position, convertView, parent);
        }

        private View getMyView(int position, View convertView, ViewGroup parent) {
            ChoiceItem choice = getItem(position);
            // A recycled row is reused when given, and a new one is inflated only when there is
            // none.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_color, parent, false);
            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            View rectangleView = convertView.findViewById(R.id.rectangleView);
            rectangleView.setVisibility(View.VISIBLE);
            text.setText(choice.v);
            // choice.color is expected as hex digits without the hash: "FF0000" becomes "#FF0000",
            // red. Anything Color.parseColor cannot read throws IllegalArgumentException.
            rectangleView.setBackgroundColor(Color.parseColor("#"+choice.color));
            return convertView;
        }
    }
}
