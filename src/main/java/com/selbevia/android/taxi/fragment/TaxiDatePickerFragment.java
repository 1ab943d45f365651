/*
 * Builds a one-column picker of ride times for booking a taxi. Index 0 is the localized "now", and
 * indexes 1 to SLOTS are clock times ten minutes apart, starting at the first ten-minute mark at
 * least thirty minutes ahead. The whole inflated view takes every touch, and a press above
 * contentView is reported as an outside tap. The confirm button reads the picker index and passes
 * the matching string on. Both listeners are optional and are read only when an event happens, so
 * they can be set before or after the view is created.
 */
package com.selbevia.android.taxi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.selbevia.android.R;
import com.selbevia.android.utils.DateUtils;

/**
 * Ride time choice: "now", or a time every 10 minutes from half an hour ahead over the next two
 * days. A touch above the panel counts as a tap outside.
 */
public class TaxiDatePickerFragment extends Fragment {
    /**
     * Ten minutes in milliseconds (600000), the gap between two offered times.
     */
    private static final long STEP = 10 * 60 * 1000;
    /**
     * Thirty minutes in milliseconds: the earliest offered clock time is never sooner than this
     * after now.
     */
    private static final long LEAD = 30 * 60 * 1000;
    /**
     * 2 days × 24 hours × 6 ten-minute steps = 288 timed slots, on top of the "now" entry.
     */
    private static final int SLOTS = 2 * 24 * 6;

    private OnClickOutsideListener mOnClickOutsideListener;
    private OnDateSelectedListener mOnDateSelectedListener;

    public interface OnClickOutsideListener {
        void onClickOutside();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String value, String label);
    }

    public void setOnClickOutSideListener(OnClickOutsideListener listener) {
        mOnClickOutsideListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.taxi_date_picker_fragment, container, false);
        final View contentView = view.findViewById(R.id.contentView);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press itself counts, and only above the panel's top edge. Returning
                // true below consumes every touch on the overlay, so views behind it never receive
                // one.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < contentView.getTop()
                        && mOnClickOutsideListener != null) {
                    mOnClickOutsideListener.onClickOutside();
                }
                return true;
            }
        });
        // One extra cell so that picker value i indexes times[i] directly, with "now" at 0.
        final String[] times = new String[SLOTS + 1];
        times[0] = getString(R.string.now);
        // Rounds now + LEAD up to a multiple of STEP in epoch milliseconds. For example, 10:07 +
        // 30 min = 10:37, which becomes 10:40. An exact multiple stays as it is because of the +
        // STEP - 1. The list is built once, so it does not move forward while the view stays open.
        long first = (System.currentTimeMillis() + LEAD + STEP - 1) / STEP * STEP;
        for (int i = 1; i <= SLOTS; i++) {
            // Slot i is first + (i − 1) steps: slot 1 is first, and slot 288 is first + 2870
            // minutes.
            times[i] = DateUtils.getDateFromLong2(first + (i - 1) * STEP);
        }
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.time_picker);
        picker.setMinValue(0);
        picker.setMaxValue(SLOTS);
        picker.setDisplayedValues(times);
        // No wrapping, so "now" and the last slot stay at the two ends of the wheel.
        picker.setWrapSelectorWheel(false);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDateSelectedListener != null) {
                    // The displayed text is passed as both value and label, so choosing "now"
                    // sends the localized "now" string.
                    String time = times[picker.getValue()];
                    mOnDateSelectedListener.onDateSelected(time, time);
                }
            }
        });
        return view;
    }
}
