package com.selbevia.android.helper;

import android.view.View;
import android.widget.Toast;

public class ViewHelper {

    public static void showToast(View anyView, String msg) {
        Toast.makeText(anyView.getContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(View anyView, int stringRes) {
        showToast(anyView, anyView.getContext().getString(stringRes));
    }
}
