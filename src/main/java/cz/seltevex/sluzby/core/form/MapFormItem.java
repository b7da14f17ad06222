/*
 * A location field that keeps latitude and longitude as a LatLngSerializable. The row's
 * valueTextView shows them rounded to four decimals, while the value gives them in "lat,lng" form
 * at full precision. A required, visible field without a position fails isValid and shows the
 * error in the row's errorTextView.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.LatLngSerializable;

public class MapFormItem extends FormItem<String> {
    @Expose
    private String value;

    @Expose
    private LatLngSerializable latLngSerializable;
    private View row;

    /**
     * value must be "lat,lng", for example "50.08,14.42", or null. A missing comma or a number that
     * cannot be parsed throws.
     */
    public MapFormItem(View row, boolean isRequired, String name, String value){
        this.row = row;
        this.isRequired = isRequired;
        this.name = name;
        // without a value (no position yet) the row stays empty
        if (value != null) {
            // Only the first two parts are used, so "50.08,14.42,3" gives 50.08 and 14.42.
            String[] split = value.split(",");
            double latitude = Double.parseDouble(split[0]);
            double longitude = Double.parseDouble(split[1]);
            // The setter also writes the display text, so row must already be assigned and contain
            // valueTextView.
            setLatLngSerializable(new LatLngSerializable(latitude, longitude));
        }
        row.setTag(name);
    }

    public View getRow() {
        return row;
    }

    @Override
    public String getValue() {
        // With no position the value is "", which isValid treats as missing; 50.08 and 14.42 give
        // "50.08,14.42".
        if(latLngSerializable == null)
            return "";
        else
            return latLngSerializable.getLatitude() + "," + latLngSerializable.getLongitude();
    }

    @Override
    public boolean isValid() {
        boolean isValid = (row.getVisibility() != View.VISIBLE
                || !isRequired || !TextUtils.isEmpty(getValue()) );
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
        // show error
        TextView errorTextView = (TextView) row.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    public LatLngSerializable getLatLngSerializable() {
        return latLngSerializable;
    }

    public void setLatLngSerializable(LatLngSerializable latLngSerializable) {
        this.latLngSerializable = latLngSerializable;
        TextView textView = (TextView) row.findViewById(R.id.valueTextView);
        textView.setText(toString());
    }

    @Override
    public String toString() {
        // Formats with the default locale, so 50.08 and 14.42 show as "50.0800; 14.4200", or with
        // decimal commas in locales that use them.
        return String.format("%.4f; %.4f", latLngSerializable.getLatitude(), latLngSerializable.getLongitude());
    }
}
