/*
 * Null and empty checks plus view-visibility helpers. Each hide method sets its view to GONE when
 * the data is null or empty. Otherwise it shows the view, and the TextView variants also set its
 * text. Each returns whether the view ended up shown. A null view is left alone and gives false.
 */
package cz.seltevex.sluzby.core.utils;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class UIM {

    public static final boolean isEmpty(final String text) {
        return text == null || text.length() == 0;
    }

    /**
     * An object counts as empty when it is null or when its toString() is empty.
     */
    public static final boolean isEmpty(final Object value) {
        return value == null || value.toString().length() == 0;
    }

    /**
     * data.toString() runs before any check, so data must be non-null here.
     */
    public static final boolean hideOnEmpty(final View v, final Object data) {
        return hideOnEmpty(v, data.toString());
    }

    public static final boolean hideOnEmpty(final View v, final String data) {
        boolean ret = false;
        if (v != null) {
            if (data == null || data.length() == 0) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * value must be non-null, because its toString() is taken first.
     */
    public static final boolean hideOnEmptyTextView(final TextView tv, final Object value) {
        return hideOnEmptyTextView(tv, value.toString());
    }

    public static final boolean hideOnEmptyTextView(final TextView tv, final String text) {
        boolean ret = false;
        if (tv != null) {
            if (text == null || text.length() == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
                ret = true;
            }
        }
        return ret;
    }


    public static final boolean hideOnEmptyTextView(final TextView tv, final Spanned s) {
        boolean ret = false;
        if (tv != null) {
            if (s == null || s.length() == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(s);
                tv.setVisibility(View.VISIBLE);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Unlike hideOnEmptyTextView, this always sets the text, so a hidden view does not keep stale
     * text. It returns false when tv is null.
     */
    public static final boolean hideOnEmptyViewWithText(final TextView tv, final String text) {
        boolean notEmpty = !TextUtils.isEmpty(text) && tv != null;
        if (tv != null) {
            tv.setVisibility(notEmpty ? View.VISIBLE : View.GONE);

            tv.setText(text);
        }
        return notEmpty;
    }


}
