package com.selbevia.android.helper;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selbevia.android.R;
import com.selbevia.android.fragment.PayTypeDialogFragment;

public class ViewHelper {

    public interface OnListItemClickedListener {
        void onListItemClicked(int position, String text);
    }

    public interface OnPositiveBtnClickedListener {
        void onPositiveBtnClicked(MaterialDialog dialog);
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

    /**
     * A dialog with the text, OK and Cancel; OK calls the listener and leaves the dialog open for
     * it to close. Built, not shown.
     */
    public static MaterialDialog buildNoTitleTextDialog(Context context, String text,
                                                        OnPositiveBtnClickedListener listener) {
        return buildOkCancel(new MaterialDialog.Builder(context).content(text), listener).build();
    }

    /**
     * A titled dialog around the view, with OK and Cancel; OK calls the listener and leaves the
     * dialog open for it to close. Built, not shown.
     */
    public static MaterialDialog buildDialog(Context context, int titleRes, View customView,
                                             OnPositiveBtnClickedListener listener) {
        return buildOkCancel(new MaterialDialog.Builder(context).title(titleRes).customView(customView, true),
                listener).build();
    }

    private static MaterialDialog.Builder buildOkCancel(MaterialDialog.Builder builder,
                                                        final OnPositiveBtnClickedListener listener) {
        return builder.positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.blue)
                .negativeColorRes(R.color.blue)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        listener.onPositiveBtnClicked(dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the pay types, without the corporate account unless canUseCorpPay, and reports the
     * chosen type as the position: 0 corporate account, 1 UnionPay, 2 Alipay.
     */
    public static void showSelectPayTypeDialog(FragmentManager fragmentManager, boolean canUseCorpPay,
                                               final OnListItemClickedListener listener) {
        final PayTypeDialogFragment fragment = new PayTypeDialogFragment();
        fragment.setCanCorpPay(canUseCorpPay);
        fragment.setOnItemSelectedListener(new PayTypeDialogFragment.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int type) {
                listener.onListItemClicked(type, fragment.getResources().getStringArray(R.array.pay_type)[type]);
            }
        });
        fragment.show(fragmentManager, "pay_type");
    }
}
