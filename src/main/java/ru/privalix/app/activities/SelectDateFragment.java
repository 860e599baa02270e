/*
 * Shows a date picker made of three spinners for day, month and year, each mirrored into a text
 * field, and keeps the chosen date within a minimum and maximum. onCreateView reads the date and
 * bounds from the arguments as yyyy-MM-dd strings, fills in any missing bound around the current
 * year, clamps the date, then builds one adapter per spinner from getDays, getMonths and getYears.
 * The spinner listeners share the fields date, minDate and maxDate and one Calendar, rewrite date
 * on each selection, and rebuild the day list when month or year changes. getDate returns the
 * latest selection.
 */
package ru.privalix.app.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.privalix.app.R;
import ru.privalix.app.helpers.LanguagePages;
import ru.privalix.app.helpers.utils.Convert;

public final class SelectDateFragment extends Fragment {
    public static final Companion Companion = new Companion();
    /**
     * Argument keys. The three date keys hold strings in yyyy-MM-dd form, and YEAR_ASC_KEY holds a
     * boolean that defaults to true when absent.
     */
    public static final String MIN_DATE_KEY = "min_date";
    public static final String MAX_DATE_KEY = "max_date";
    public static final String VALUE_DATE_KEY = "value_date";
    public static final String YEAR_ASC_KEY = "year_asc";

    private TextInputLayout dayField;
    private TextInputLayout monthField;
    private TextInputLayout yearField;

    private Spinner spDay;
    private Spinner spMonth;
    private Spinner spYear;

    private ArrayAdapter<String> daysAdapter;
    private ArrayAdapter<String> monthsAdapter;
    private ArrayAdapter<String> yearsAdapter;

    /**
     * Sets the order of the year list: true runs from the minimum year to the maximum, false the
     * other way.
     */
    private boolean yearAsc = true;

    // S: Selected date
    private Date date;

    // S: Possible min and max dates
    private Date minDate;
    private Date maxDate;

    /**
     * Lists the day numbers the day spinner may show for the month of date. The month length comes
     * from date. Days before minDate's day are dropped only when date is in minDate's month and
     * year, and days after maxDate's day only when it is in maxDate's month and year. A null bound
     * or date falls back to the current time. For example, with minDate on the 15th of a 31-day
     * month that date is in, i runs 0 to 30 and skips i < 14, which gives "15" to "31".
     */
    private final List<String> getDays() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(minDate != null ? minDate : new Date());
        int minYear = calendar.get(Calendar.YEAR);
        int minMonth = calendar.get(Calendar.MONTH);
        int minDay = calendar.get(Calendar.DATE);

        calendar.setTime(maxDate != null ? maxDate : new Date());
        int maxYear = calendar.get(Calendar.YEAR);
        int maxMonth = calendar.get(Calendar.MONTH);
        int maxDay = calendar.get(Calendar.DATE);

        calendar.setTime(date != null ? date : new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<String> days = new ArrayList<>();

        // i is zero-based, so the day added is i + 1, and the bounds are compared as minDay - 1
        // and maxDay - 1.
        for(int i = 0; i < maxDays; i++) {
            if(
                    (year == minYear && month == minMonth && i < minDay - 1) ||
                    (year == maxYear && month == maxMonth && i > maxDay - 1)
            ) continue;

            days.add(String.valueOf(i + 1));
        }

        return days;
    }

    /**
     * Month names looked up once when the fragment is created. setTexts rebuilds this array, and
     * later getMonths calls use the new names.
     */
    private String[] months = {
            LanguagePages.get("january"),
            LanguagePages.get("february"),
            LanguagePages.get("march"),
            LanguagePages.get("april"),
            LanguagePages.get("may"),
            LanguagePages.get("june"),
            LanguagePages.get("july"),
            LanguagePages.get("august"),
            LanguagePages.get("september"),
            LanguagePages.get("october"),
            LanguagePages.get("november"),
            LanguagePages.get("december"),
    };
    /**
     * Returns all twelve names in calendar order whatever the bounds, so a month spinner position
     * equals Calendar.MONTH (0 is January). The month listener and the initial month selection
     * both rely on this.
     */
    private final List<String> getMonths() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(minDate != null ? minDate : new Date());
        calendar.setTime(maxDate != null ? maxDate : new Date());
        calendar.setTime(date != null ? date : new Date());

        List<String> months = new ArrayList<>();
        for(int i = 0; i < 12; i++) months.add(this.months[i]);

        return months;
    }

    /**
     * Builds the year list from minDate's year to maxDate's year inclusive, with a missing bound
     * taken as the current year. For years 2015 to 2025 it gives eleven entries, reversed when
     * yearAsc is false. If the start year is after the end year, the list is empty.
     */
    private final List<String> getYears() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(minDate != null ? minDate : new Date());
        int startYear = calendar.get(Calendar.YEAR);

        calendar.setTime(maxDate != null ? maxDate : new Date());
        int endYear = calendar.get(Calendar.YEAR);

        List<String> years = new ArrayList<>();

        if(yearAsc) {
            for (int i = startYear; i <= endYear; i++) {
                years.add(String.valueOf(i));
            }
        } else
        {
            for (int i = endYear; i >= startYear; i--) {
                years.add(String.valueOf(i));
            }
        }

        return years;
    }

    /**
     * Rebuilds the month names and sets the field hints from LanguagePages. Each field is checked
     * for null because this is public and may run before onCreateView has bound the views.
     */
    public final void setTexts() {
        months = new String[] {
            LanguagePages.get("january"),
            LanguagePages.get("february"),
            LanguagePages.get("march"),
            LanguagePages.get("april"),
            LanguagePages.get("may"),
            LanguagePages.get("june"),
            LanguagePages.get("july"),
            LanguagePages.get("august"),
            LanguagePages.get("september"),
            LanguagePages.get("october"),
            LanguagePages.get("november"),
            LanguagePages.get("december")
        };
        if(dayField != null) dayField.setHint(LanguagePages.get("day"));
        if(monthField != null) monthField.setHint(LanguagePages.get("month"));
        if(yearField != null) yearField.setHint(LanguagePages.get("year"));
    }
    public SelectDateFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A date parameter missing from the arguments is replaced before parsing, and the null
        // checks below cover any result that is null.
        Bundle extras = getArguments();
        View view = inflater.inflate(R.layout.select_date, container, false);

        if(extras != null) {
            yearAsc = extras.getBoolean(YEAR_ASC_KEY, true);
            String dateStr = extras.getString(VALUE_DATE_KEY);
            date = Convert.dateValue(dateStr != null ? dateStr : "", "yyyy-MM-dd");
            String minDateStr = extras.getString(MIN_DATE_KEY);
            minDate = Convert.dateValue(minDateStr != null ? minDateStr : "", "yyyy-MM-dd");
            String maxDateStr = extras.getString(MAX_DATE_KEY);
            maxDate = Convert.dateValue(maxDateStr != null ? maxDateStr : "", "yyyy-MM-dd");
        }

        // Defaults the selection to now when no date came in the arguments and none was set
        // earlier through setDate.
        if(date == null) date = new Date();

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date != null ? date : new Date());
        int dateYear = calendar.get(Calendar.YEAR);

        // With no bounds given, the range starts on January 1 of the earlier of the current year
        // and the date's year, and ends on January 1 ten years later. Because the end is January
        // 1, any later day of that final year is clamped back to it below. The hour and minute
        // fields stay those of date, since the calendar was set from it.
        if(minDate == null && maxDate == null) {
            // S: Set up min date
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.YEAR, nowYear > dateYear ? dateYear : nowYear);

            minDate = calendar.getTime();

            // S: Set up max date
            calendar.set(Calendar.YEAR, (nowYear > dateYear ? dateYear : nowYear) + 10);

            maxDate = calendar.getTime();
        } else if(minDate == null) {
            calendar.setTime(maxDate != null ? maxDate : new Date());
            int maxYear = calendar.get(Calendar.YEAR);

            // S: Set up min date
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.YEAR, Math.min(maxYear - 10, nowYear) > dateYear ? dateYear : Math.min(maxYear - 10, nowYear));

            minDate = calendar.getTime();
        } else if(maxDate == null) {
            calendar.setTime(minDate != null ? minDate : new Date());
            int minYear = calendar.get(Calendar.YEAR);

            // S: Set up max date
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.YEAR, Math.max(minYear + 10, nowYear) < dateYear ? dateYear : Math.max(minYear + 10, nowYear));

            maxDate = calendar.getTime();
        }

        // Clamps the selection into [minDate, maxDate] so the spinners can show it. After this
        // step, date may be the same Date object as a bound.
        if(date != null && date.before(minDate)) {
            date = minDate;
        } else if(date != null && date.after(maxDate)) {
            date = maxDate;
        }

        dayField = view.findViewById(R.id.day);
        monthField = view.findViewById(R.id.month);
        yearField = view.findViewById(R.id.year);
        spDay = view.findViewById(R.id.spDay);
        spMonth = view.findViewById(R.id.spMonth);
        spYear = view.findViewById(R.id.spYear);

        // Tapping a text field opens the matching spinner. The end-icon handlers forward their
        // click to the text field, so both paths reach the same open method.
        if(dayField != null && dayField.getEditText() != null) dayField.getEditText().setOnClickListener(v -> openDaySpinnerBody(this, v));
        if(dayField != null) dayField.setEndIconOnClickListener(v -> dayFieldClickBody(this, v));

        if(monthField != null && monthField.getEditText() != null) monthField.getEditText().setOnClickListener(v -> openMonthSpinnerBody(this, v));
        if(monthField != null) monthField.setEndIconOnClickListener(v -> monthFieldClickBody(this, v));

        if(yearField != null && yearField.getEditText() != null) yearField.getEditText().setOnClickListener(v -> openYearSpinnerBody(this, v));
        if(yearField != null) yearField.setEndIconOnClickListener(v -> yearFieldClickBody(this, v));

        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        FragmentActivity context = requireActivity();

        daysAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getDays());
        monthsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getMonths());
        yearsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getYears());

        if(daysAdapter != null) daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(spDay != null) spDay.setAdapter(daysAdapter);
        // Day listener. It copies the chosen item into the day text field and sets that day of
        // month on a copy of date. The local calendar is shared by all three listeners and is
        // reset from date before each use, so no listener depends on what another left in it.
        if(spDay != null) spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(dayField != null) {
                    if (dayField.getEditText() != null)
                        dayField.getEditText().setText(daysAdapter != null ? daysAdapter.getItem(position) : "");
                }

                calendar.setTime(date != null ? date : new Date());
                String dayItem = daysAdapter != null ? daysAdapter.getItem(position) : null;
                // The items are the day-number strings made by getDays, so the position maps to a
                // day through the item's text and not through position + 1. This matters when the
                // list starts after 1.
                calendar.set(Calendar.DAY_OF_MONTH, Convert.intValue(dayItem != null ? dayItem : 0));

                // N: Save selected date
                date = calendar.getTime();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        if(monthsAdapter != null) monthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(spMonth != null) spMonth.setAdapter(monthsAdapter);
        // Month listener. It sets the month from the position and keeps the day valid, then
        // rebuilds the day list, because month length and the bound trimming in getDays both
        // depend on the month.
        if(spMonth != null) spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(monthField != null) {
                    if (monthField.getEditText() != null) {
                        if (monthField.getEditText() != null)
                            monthField.getEditText().setText(monthsAdapter != null ? monthsAdapter.getItem(position) : "");

                        calendar.setTime(date != null ? date : new Date());
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // Moves to day 1 before changing the month so that a lenient Calendar does
                        // not roll over. For example, the 31st moved to February of a non-leap
                        // year becomes min(31, 28) = 28 instead of a date in March.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.MONTH, position);
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

                        // N: Update selected date
                        date = calendar.getTime();

                        if (daysAdapter != null) daysAdapter.clear();
                        if (daysAdapter != null) daysAdapter.addAll(getDays());
                        if (daysAdapter != null) daysAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        if(yearsAdapter != null) yearsAdapter.clear();
        if(yearsAdapter != null) yearsAdapter.addAll(getYears());
        if(yearsAdapter != null) yearsAdapter.notifyDataSetChanged();
        if(yearsAdapter != null) yearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        if(spYear != null) spYear.setAdapter(yearsAdapter);

        // Start each spinner on the selected date so the first selection events keep it.
        calendar.setTime(date != null ? date : new Date());
        // The day position is looked up by text because a trimmed day list can begin after 1.
        if(spDay != null && daysAdapter != null) spDay.setSelection(daysAdapter.getPosition(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))));
        if(spMonth != null) spMonth.setSelection(calendar.get(Calendar.MONTH));
        // The year is also looked up by text, which works for both the ascending and descending
        // order of the list.
        if(spYear != null && yearsAdapter != null) spYear.setSelection(yearsAdapter.getPosition(String.valueOf(calendar.get(Calendar.YEAR))));
        // Year listener. It applies the chosen year with the same step through day 1, so the 29th
        // of February moved to a non-leap year becomes the 28th. It then refreshes the day list
        // and the month list, which also picks up names changed by setTexts.
        if(spYear != null) spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(yearField != null) {
                    if (yearField.getEditText() != null) {
                        if (yearField.getEditText() != null)
                            yearField.getEditText().setText(yearsAdapter != null ? yearsAdapter.getItem(position) : "");
                        calendar.setTime(date != null ? date : new Date());
                        String yearItem = yearsAdapter != null ? yearsAdapter.getItem(position) : null;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        calendar.set(Calendar.YEAR, Convert.intValue(yearItem != null ? yearItem : 0));
                        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

                        // N: Save selected date
                        date = calendar.getTime();

                        if (daysAdapter != null) daysAdapter.clear();
                        if (daysAdapter != null) daysAdapter.addAll(getDays());
                        if (daysAdapter != null) daysAdapter.notifyDataSetChanged();

                        if (monthsAdapter != null) monthsAdapter.clear();
                        if (monthsAdapter != null) monthsAdapter.addAll(getMonths());
                        if (monthsAdapter != null) monthsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the views are bound, so the hints are applied to the inflated fields.
        setTexts();
        return view;
    }

    /**
     * Each end-icon handler only clicks the field's text input, which leads to the open method set
     * up in onCreateView.
     */
    private static void yearFieldClickBody(SelectDateFragment fragment, View v) {
        if(fragment.yearField != null && fragment.yearField.getEditText() != null) fragment.yearField.getEditText().performClick();
    }

    private static void dayFieldClickBody(SelectDateFragment fragment, View v) {
        if(fragment.dayField != null && fragment.dayField.getEditText() != null) fragment.dayField.getEditText().performClick();
    }

    private static void monthFieldClickBody(SelectDateFragment fragment, View v) {
        if(fragment.monthField != null && fragment.monthField.getEditText() != null) fragment.monthField.getEditText().performClick();
    }

    /**
     * Each open method clears focus from its field and clicks the spinner, which shows the
     * spinner's dropdown in place of a keyboard on the text field.
     */
    private static void openMonthSpinnerBody(SelectDateFragment fragment, View v) {
        if(fragment.monthField != null) fragment.monthField.setEndIconCheckable(false);
        if(fragment.monthField != null) fragment.monthField.clearFocus();
        if(fragment.spMonth != null) fragment.spMonth.performClick();
    }

    private static void openYearSpinnerBody(SelectDateFragment fragment, View v) {
        if(fragment.yearField != null) fragment.yearField.setEndIconCheckable(false);
        if(fragment.yearField != null) fragment.yearField.clearFocus();
        if(fragment.spYear != null) fragment.spYear.performClick();
    }

    /**
     * Supplies empty creation extras, so view model factories that use this fragment as owner
     * receive no default arguments.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    private static void openDaySpinnerBody(SelectDateFragment fragment, View v) {
        if(fragment.dayField != null) fragment.dayField.setEndIconCheckable(false);
        if(fragment.dayField != null) fragment.dayField.clearFocus();
        if(fragment.spDay != null) fragment.spDay.performClick();
    }

    /**
     * Returns the selection as the listeners last saved it. Before onCreateView it is only what
     * setDate stored, or null.
     */
    public final Date getDate() {
        return date;
    }

    public final TextInputLayout getDayField() {
        return dayField;
    }

    public final ArrayAdapter<String> getDaysAdapter() {
        return daysAdapter;
    }

    public final TextInputLayout getMonthField() {
        return monthField;
    }

    public final ArrayAdapter<String> getMonthsAdapter() {
        return monthsAdapter;
    }

    public final TextInputLayout getYearField() {
        return yearField;
    }

    public final ArrayAdapter<String> getYearsAdapter() {
        return yearsAdapter;
    }

    /**
     * Only stores the value and leaves the spinners as they are. onCreateView replaces it whenever
     * arguments are present, because it parses VALUE_DATE_KEY in that case.
     */
    public final void setDate(Date date) {
        this.date = date;
    }

    /**
     * The view and adapter setters only swap the reference. onCreateView reassigns all of these
     * fields, and the listeners read the fields at event time, so a replacement made afterwards is
     * what later events use.
     */
    public final void setDayField(TextInputLayout dayField) {
        this.dayField = dayField;
    }

    public final void setDaysAdapter(ArrayAdapter<String> daysAdapter) {
        this.daysAdapter = daysAdapter;
    }

    public final void setMonthField(TextInputLayout monthField) {
        this.monthField = monthField;
    }

    public final void setMonthsAdapter(ArrayAdapter<String> monthsAdapter) {
        this.monthsAdapter = monthsAdapter;
    }

    public final void setYearField(TextInputLayout yearField) {
        this.yearField = yearField;
    }

    public final void setYearsAdapter(ArrayAdapter<String> yearsAdapter) {
        this.yearsAdapter = yearsAdapter;
    }

    /**
     * Empty holder with a private constructor. The static Companion field is its one instance,
     * created by this class.
     */
    public static final class Companion {
        private Companion() {}
    }
}
