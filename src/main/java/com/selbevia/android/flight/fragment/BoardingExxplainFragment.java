package com.selbevia.android.flight.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevia.android.R;

/**
 * The page explaining the boarding-check (值机) service offered on the flight order form.
 */
public class BoardingExxplainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.boarding_explain_fragment, container, false);
    }
}
