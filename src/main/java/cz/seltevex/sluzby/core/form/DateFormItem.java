package cz.seltevex.sluzby.core.form;

import android.widget.FrameLayout;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.utils.DateHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date field: shows the date through DateHelper and parses input in yyyy-MM-dd form, for example
 * 2020-03-15.
 */
public class DateFormItem extends TextFormItem {

    @Expose
    private Date date;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public DateFormItem(FrameLayout frameLayout, boolean isRequired, String name){
        super(frameLayout, isRequired, name);
    }

    /**
     * Input that cannot be parsed, or null (no date yet), is logged and leaves both the date and
     * the shown text unchanged.
     */
    public void setValue(String value)
    {
        try {
            this.date = dateFormat.parse(value);
            getEditText().setText(toString());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setDate(Date date){
        this.date = date;
        getEditText().setText(toString());
    }

    /**
     * Returns the chosen date formatted as yyyy-MM-dd, an empty string when none is chosen.
     */
    @Override
    public String getValue(){
        if (date == null) {
            return "";
        }

        String datetime = dateFormat.format(date);
        System.out.println("Current Date Time : " + datetime);
        return datetime;
    }

    @Override
    public String toString()
    {
        if (date != null) {
            return DateHelper.dateFormat(date);
        }
        else {
            return "";
        }
    }
}
