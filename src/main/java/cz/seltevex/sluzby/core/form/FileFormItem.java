/*
 * Backs a form row whose value is an uploaded file's response data, kept in the shared field
 * definition's value slot. The constructor sets the hint text from whether the definition has a
 * choices URL, and tags the row with the field name. setValue and setThubnailUrl are called after
 * a file is chosen to store the result and load a preview. isValid requires a value only for
 * visible, required rows.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.FileResponseData;

public class FileFormItem extends FormItem<FileResponseData> {

    private View row;

    @Expose
    private FormDefinition.FormItem data;

    @Expose
    private String thubnailUrl;

    public FileFormItem(View row, FormDefinition.FormItem formItem, boolean isRequired){
        this.row = row;
        data = formItem;
        name = data.name;
        this.isRequired = isRequired;

        TextView hintTextView = (TextView)this.row.findViewById(R.id.hintTextView);
        // Without a choicesUrl the user uploads a new image; with one the user selects an existing
        // image.
        hintTextView.setText(formItem.choicesUrl == null ? R.string.upload_background_image : R.string.select_background_image);
        // Tagging the row with the field name lets code find the item's row by name.
        row.setTag(name);
    }

    public View getRow() {
        return row;
    }

    @Override
    public FileResponseData getValue() {
        // The value lives on the definition object, so setValue is also visible through
        // getData().value. The cast fails if something other than FileResponseData was stored
        // there.
        return (FileResponseData) data.value;
    }

    @Override
    public boolean isValid() {

        boolean isValid = true;

        // Hidden or optional rows always pass; a visible, required row fails until setValue
        // supplies data.
        if (row.getVisibility() == View.VISIBLE && isRequired && getValue() == null) {
            isValid = false;
        }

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

    public void setValue(FileResponseData responseData){
        data.value = responseData;
    }

    public FormDefinition.FormItem getData() {
        return data;
    }

    public void setThubnailUrl(String thubnailUrl) {
        this.thubnailUrl = thubnailUrl;
        ImageView imageView = (ImageView)row.findViewById(R.id.imageView);
        // Picasso loads the image into the row's imageView asynchronously.
        Picasso.with(row.getContext()).load(thubnailUrl).into(imageView);
    }
}
