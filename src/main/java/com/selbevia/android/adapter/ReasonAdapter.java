package com.selbevia.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner items whose first entry is the prompt: the reason added i-th is at position i + 1.
 */
public class ReasonAdapter extends ArrayAdapter<String> {

    public ReasonAdapter(Context context, String prompt) {
        super(context, android.R.layout.simple_spinner_item);
        add(prompt);
    }
}
