/*
 * Shows a date picker that starts at a millisecond timestamp taken from its arguments. It reports
 * the picked date, together with a form item name also taken from the arguments, to a listener.
 * The arguments must be set before the dialog is created, and setListener must be called before a
 * date can be picked.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    /**
     * Argument key for the start date in epoch milliseconds. If it is absent, getLong returns 0,
     * which opens the picker at the start of 1970 in the default time zone.
     */
    public static String DATE_LONG_DATE = "DATE_LONG_DATE";
    public static String FORM_ITEM_NAME_TAG = "FORM_ITEM_TAG";

    private String formItemName;
    private NoticeDateDialogListener mListener;

    public interface NoticeDateDialogListener {
        void onDateSet(String formItemName, int year, int month, int day);
    }

    public void setListener(NoticeDateDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date passed in the arguments as the default date in the picker
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(getArguments().getLong(DATE_LONG_DATE)));
        // Read here, so the name is already set before any date can be picked.
        formItemName = getArguments().getString(FORM_ITEM_NAME_TAG);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed through unchanged, so the listener receives 0
        // for January.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
       // Year, month and day reach the listener exactly as the picker reports them.
       mListener.onDateSet(formItemName, year, month, day);
    }
}
