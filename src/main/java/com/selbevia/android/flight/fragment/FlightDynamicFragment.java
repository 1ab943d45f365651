/*
 * Holds one listener set by the host and calls it from the entry's click handler; the fragment
 * keeps no other state.
 */
package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevia.android.R;

/**
 * The flight-status entry at the bottom of the flight search screen; a tap tells the listener.
 */
public class FlightDynamicFragment extends Fragment {
    private OnConfirmedListener mOnConfirmedListener;

    public interface OnConfirmedListener {
        void onConfirmed();
    }

    public void setOnConfirmedListener(OnConfirmedListener onConfirmedListener) {
        mOnConfirmedListener = onConfirmedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flight_dynamic_fragment, container, false);
        view.findViewById(R.id.flight_dynamic_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls whichever listener was set last; setOnConfirmedListener has to come before
                // the first tap.
                mOnConfirmedListener.onConfirmed();
            }
        });
        return view;
    }
}
