package com.selbevia.android.helper;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;

public class ViewHelper {

    public interface OnListItemClickedListener {
        void onListItemClicked(int position, String text);
    }

    public static void showToast(View anyView, String msg) {
        Toast.makeText(anyView.getContext(), msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(View anyView, int stringRes) {
        showToast(anyView, anyView.getContext().getString(stringRes));
    }

    /**
     * Hides the soft keyboard of the window the view is in.
     */
    public static void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A dialog with the text and an OK button that closes it; built, not shown.
     */
    public static MaterialDialog buildNoTitleTextDialog(Context context, String text) {
        return new MaterialDialog.Builder(context)
                .content(text)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.blue)
                .build();
    }

    /**
     * A titled list dialog that reports the tapped item and closes; built, not shown.
     */
    public static MaterialDialog buildListDialog(Context context, int titleRes, String[] items,
                                                 final OnListItemClickedListener listener) {
        return new MaterialDialog.Builder(context)
                .title(titleRes)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        listener.onListItemClicked(position, text.toString());
                    }
                })
                .build();
    }
}
