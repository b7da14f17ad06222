package cz.seltevex.sluzby.core.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public class DateHelper {

    /**
     * Date as shown in form fields, in the default locale's medium style.
     */
    public static String dateFormat(Date date) {
        // A new formatter is made on each call, since DateFormat is not thread-safe and the
        // default locale can change.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(date);
    }
}
