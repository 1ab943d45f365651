/*
 * Lets the user pick a room count between two bounds in a number picker inside a dialog, and hands
 * the chosen number to a listener when the positive button is pressed. setData must run before the
 * dialog is built. Each picker value is labelled with its number followed by the room-count word.
 */
package com.selbevia.android.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.selbevia.android.helper.ViewHelper;
import com.squareup.leakcanary.RefWatcher;

public class HotelRoomCountDialog extends DialogFragment {

    int minValue;
    int maxValue;
    int value;
    OnSelectedListener mOnSelectedListener;

    public void setData(int minValue, int maxValue, int value) {
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.value = value;
    }

    @SuppressLint({"InflateParams", "InlinedApi"})
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.number_picker_view, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.number_picker);
        // This runs before the bounds are set because generateDisplayStringArray raises a zero
        // maxValue to 1, and the picker must get the raised value.
        String[] displayValues = generateDisplayStringArray();
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        // An empty array comes only when maxValue is one below minValue; a single label for 1 is
        // used then.
        if (displayValues.length == 0) {
            displayValues = new String[]{"1" + getString(R.string.hotel_count_room)};
        }
        picker.setDisplayedValues(displayValues);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//不能获取焦点  即不能弹出软键盘
        return ViewHelper.buildDialog(getActivity(), R.string.hotel_room_count, view, new ViewHelper.OnPositiveBtnClickedListener() {
            @Override
            public void onPositiveBtnClicked(MaterialDialog dialog) {
                dialog.dismiss();
                if (mOnSelectedListener != null) {
                    // Passes the picker's numeric value, not its label text.
                    mOnSelectedListener.OnSelected(picker.getValue());
                }
            }
        });
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    private String[] generateDisplayStringArray() {
        // A zero maximum becomes 1, so with minValue 1 there is still one entry.
        if (maxValue == 0) {
            maxValue = 1;
        }
        // With minValue 1 and maxValue 3 the length is 3, and the labels for 1, 2 and 3 fill
        // indexes 0 to 2.
        int length = maxValue - minValue + 1;
        String[] dayList = new String[length];
        for (int i = minValue; i <= maxValue; i++) {
            dayList[i - minValue] = i + getString(R.string.hotel_count_room);
        }
        return dayList;
    }

    public interface OnSelectedListener {
        void OnSelected(int value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
