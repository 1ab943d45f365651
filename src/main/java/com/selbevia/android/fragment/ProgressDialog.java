/*
 * Shows a cancelable dialog with a spinner and a caption, built through the DialogFragment API.
 * setInfo must be called before the dialog is built, because onCreateDialog copies the text into
 * the view once. onResume then fixes the window width, and the registered OnCancelListener is told
 * whenever the dialog goes away.
 */
package com.selbevia.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbevia.android.MiutripApplication;
import com.selbevia.android.R;
import com.squareup.leakcanary.RefWatcher;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ProgressDialog extends DialogFragment {

    private String info;
    LinearLayout loadingLayout;
    CircularProgressBar loadingImg;
    Display display;

    public interface OnCancelListener {
        void onCancel();
    }

    private OnCancelListener onCancelListener;

    public ProgressDialog() {
        // Lets the back button dismiss the dialog, which then reaches onDismiss.
        setCancelable(true);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, not only on a cancel, so a programmatic dismiss also calls
        // onCancel on the listener.
        super.onDismiss(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }


    public void setInfo(String info) {
        this.info = info;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        View progressView = getActivity().getLayoutInflater().inflate(R.layout.progress_dialog_fragment, null, false);
        TextView progressInfo = (TextView) progressView.findViewById(R.id.progress_text);
        // info is null if setInfo was never called, which leaves the caption empty.
        progressInfo.setText(info);

        display = getActivity().getWindowManager().getDefaultDisplay();
        loadingLayout = (LinearLayout) progressView.findViewById(R.id.loading_layout);
        loadingImg = (CircularProgressBar) progressView.findViewById(R.id.progress_wheel);

        AlertDialog progressDialog = new AlertDialog.Builder(getActivity())
                .setView(progressView).create();
        return progressDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width of 500 is in pixels, whatever the screen density, and the height fits the
        // content. It is applied again on every resume.
        getDialog().getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to LeakCanary, which reports it if it stays reachable.
        RefWatcher refWatcher = MiutripApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
    }
}
