/*
 * Builds a dialog with two NumberPickers whose values are real year and month numbers, while the
 * displayed strings come from resource formats. Changing the year rebuilds the month range through
 * setMonthRange, so in the current year the months already past cannot be picked. The OK button
 * dismisses the dialog and then passes both picker values to the listener, if one is set.
 */
package com.selbevia.android.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;
import com.selbevia.android.helper.ViewHelper;

import java.util.Calendar;

/**
 * Picks a credit card's expiry month (year and month, 1-based), from this month on.
 */
public class CardValidityDateFragment extends DialogFragment {
    /**
     * The number of selectable years, counting this one: thisYear through thisYear + 19.
     */
    private static final int YEARS = 20;

    private OnDateSelectedListener mOnDateSelectedListener;

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        mOnDateSelectedListener = onDateSelectedListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.card_validity_date_dialog, null);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.validity_year_picker);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.validity_month_picker);

        Calendar today = Calendar.getInstance();
        final int thisYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so one is added to match the 1-based month values of the
        // picker.
        final int thisMonth = today.get(Calendar.MONTH) + 1;

        String[] years = new String[YEARS];
        for (int i = 0; i < YEARS; i++) {
            years[i] = getString(R.string.card_validity_year, thisYear + i);
        }
        yearPicker.setMinValue(thisYear);
        yearPicker.setMaxValue(thisYear + YEARS - 1);
        // The picker's value stays the real year and the displayed strings are only labels; their
        // count, YEARS, matches the span from min to max.
        yearPicker.setDisplayedValues(years);
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final String[] months = new String[12];
        for (int i = 0; i < 12; i++) {
            months[i] = getString(R.string.card_validity_month, i + 1);
        }
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Sets the first month range to start at this month, matching the first selectable year.
        setMonthRange(monthPicker, months, thisMonth);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Any later year offers all twelve months; going back to this year cuts off the
                // months already past.
                setMonthRange(monthPicker, months, newVal == thisYear ? thisMonth : 1);
            }
        });

        return ViewHelper.buildDialog(getActivity(), R.string.card_validity_title, view,
                new ViewHelper.OnPositiveBtnClickedListener() {
                    @Override
                    public void onPositiveBtnClicked(MaterialDialog dialog) {
                        dialog.dismiss();
                        if (mOnDateSelectedListener != null) {
                            mOnDateSelectedListener.onDateSelected(yearPicker.getValue(), monthPicker.getValue());
                        }
                    }
                });
    }

    private void setMonthRange(NumberPicker monthPicker, String[] months, int firstMonth) {
        // Keeps the picked month if it is still in range, or else raises it to the first allowed
        // month; with firstMonth 5, a picked 3 becomes 5 and a picked 8 stays 8.
        int value = Math.max(monthPicker.getValue(), firstMonth);
        // The old labels are cleared before the range changes, so a label array of the wrong
        // length is never paired with the new range.
        monthPicker.setDisplayedValues(null);
        monthPicker.setMinValue(firstMonth);
        monthPicker.setMaxValue(12);
        // Holds months firstMonth through 12; with firstMonth 5 that is 8 labels, copied from
        // index 4 of months.
        String[] shown = new String[12 - firstMonth + 1];
        System.arraycopy(months, firstMonth - 1, shown, 0, shown.length);
        monthPicker.setDisplayedValues(shown);
        monthPicker.setValue(value);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month);
    }
}
