/*
 * Serializable Gson model of one rating: text, percentage, author name and a date string parsed on
 * demand by getDate.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Rating implements Serializable {

    @Expose
    public String text;

    @Expose
    public int percentage;

    @Expose
    public String date;

    @Expose
    public String authorName;

    public Date getDate() {
        // Parses on each call without caching, unlike PayerInfo; a date not in yyyy-MM-dd form
        // prints the stack trace and yields null.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date result = null;

        try {
            result = myFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

}
