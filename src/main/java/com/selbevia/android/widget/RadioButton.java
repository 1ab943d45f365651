package com.selbevia.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.AttributeSet;

import com.selbevia.android.R;

/**
 * The app's radio button: a plain radio drawn in the app's blue.
 */
public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CompoundButtonCompat.setButtonTintList(this,
                ColorStateList.valueOf(getResources().getColor(R.color.blue)));
    }
}
