/*
 * Shows a NumberPicker over the hours mMinValue through 30, with labels built from the hour mod
 * 24. It reports the raw picked hour, so a value of 26 means 02:00 the next day. setTitle and
 * setInitValue must be called before the dialog is created, because onCreateDialog reads them only
 * once.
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

import java.util.Locale;

/**
 * Picks the arrival hour at the hotel, from a lowest hour up to 6 o'clock the next morning
 * (hours 24 and above are after midnight).
 */
public class HotelArriveTimeDialog extends DialogFragment {
    private static final int LATEST_HOUR = 30;

    private String mTitle;
    private int mMinValue;
    private int mValue;
    private OnSelectedListener mOnSelectedListener;

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * minValue must not exceed 30, or the label array size would be negative; value should lie
     * between minValue and 30.
     */
    public void setInitValue(int minValue, int value) {
        mMinValue = minValue;
        mValue = value;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.hotel_arrive_time_dialog, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.arrive_time_picker);
        // One label per hour; with minValue 20 that is 11 labels, 20:00 to 23:00 and then 00:00 to
        // 06:00 marked as the next day.
        String[] hours = new String[LATEST_HOUR - mMinValue + 1];
        for (int hour = mMinValue; hour <= LATEST_HOUR; hour++) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            String time = String.format(Locale.US, "%02d:00", hour % 24);
            hours[hour - mMinValue] = hour > 23 ? getString(R.string.hotel_arrive_next_day, time) : time;
        }
        picker.setMinValue(mMinValue);
        picker.setMaxValue(LATEST_HOUR);
        picker.setDisplayedValues(hours);
        picker.setValue(mValue);
        // Blocks the picker's text field from taking focus, so the value is changed by scrolling
        // rather than by typing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        return new MaterialDialog.Builder(getActivity())
                .title(mTitle)
                .customView(view, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.blue)
                .negativeColorRes(R.color.blue)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (mOnSelectedListener != null) {
                            // Only OK reports a value; cancel passes nothing back.
                            mOnSelectedListener.OnSelected(picker.getValue());
                        }
                    }
                })
                .build();
    }

    public interface OnSelectedListener {
        void OnSelected(int value);
    }
}
