package com.selbevia.android.user.adapter;

import android.content.Context;

import com.selbevia.android.flight.adapter.LabelSpinnerAdapter;

/**
 * Spinner items of ID card types; the closed spinner shows the label before the chosen type.
 */
public class LabelUserTypeSpinnerAdapter extends LabelSpinnerAdapter {

    public LabelUserTypeSpinnerAdapter(Context context, String label, String[] items) {
        super(context, label, items);
    }
}
