/*
 * Shows a date picker whose start date and bounds are counted back whole years from today. The
 * companion factory stores the two year offsets in the arguments and gives the listener straight
 * to the fragment. onCreateDialog reads the offsets, opens the picker minYear years back, and
 * limits its range to between maxYear and minYear years back.
 */
package ru.privalix.app.helpers.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import ru.privalix.app.helpers.utils.Convert;

public final class DatePickerFragment extends DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Set only through the factory; the dialog calls it with the chosen date.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener;

    public static final class Companion {

        private Companion() {}

        public final DatePickerFragment newInstance(int minYear, int maxYear, DatePickerDialog.OnDateSetListener onDateSetListener) {

            DatePickerFragment fragment = new DatePickerFragment();
            fragment.setOnDateSetListener(onDateSetListener);
            Bundle args = new Bundle();
            args.putInt("minYear", minYear);
            args.putInt("maxYear", maxYear);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        // Both values are year counts subtracted from the current year. A Bundle returns 0 for a
        // missing key, and 0 turns off the matching bound below.
        int minYear = (args != null) ? args.getInt("minYear") : 18;
        int maxYear = (args != null) ? args.getInt("maxYear") : 80;

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // One-based so it can go straight into the dd-MM-yyyy strings.
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // The picker takes a zero-based month, the date strings below a one-based one
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), onDateSetListener, year-minYear, month - 1, day);
        DatePicker datePicker = dialog.getDatePicker();

        // The larger offset gives the earliest selectable date: with maxYear 80, it is today's day
        // and month, 80 years back.
        if(maxYear > 0) {

            String minDateStr = Convert.stringValue(day) +"-"+ Convert.stringValue(month) +"-"+ Convert.stringValue(year - maxYear);
            Date minDate = Convert.dateValue(minDateStr, "dd-MM-yyyy");

            // If Convert.dateValue gives null for the built string, the lower bound is left unset.
            if(minDate != null) {
                datePicker.setMinDate(minDate.getTime());
            }
        }
        // The smaller offset gives the latest selectable date. With minYear 18, that is also the
        // date the picker opens on.
        if(minYear > 0) {

            String maxDateStr = Convert.stringValue(day) +"-"+ Convert.stringValue(month) +"-"+ Convert.stringValue(year - minYear);
            Date maxDate = Convert.dateValue(maxDateStr, "dd-MM-yyyy");

            if(maxDate != null) {
                datePicker.setMaxDate(maxDate.getTime());
            }
        }

        dialog.setTitle("");

        return dialog;
    }

    private void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

}
