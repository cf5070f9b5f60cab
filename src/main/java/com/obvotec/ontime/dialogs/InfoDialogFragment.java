/*
 * Builds an alert dialog from a title, a text and an accept-only flag that callers set through the
 * setters before it is shown. The OK button calls the registered accept listener, and a cancel
 * button is added unless acceptOnly is set.
 */
package com.obvotec.ontime.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog with a title, a text and an accept button; a cancel button too unless it is accept
 * only.
 */
public class InfoDialogFragment extends DialogFragment {

    private String title;
    private String text;
    private boolean acceptOnly;
    /**
     * May stay null; the click handler checks for null, so OK then only closes the dialog.
     */
    private OnAcceptDialogListener onAcceptDialogListener;

    public interface OnAcceptDialogListener {
        void onAccept();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAcceptOnly(boolean acceptOnly) {
        this.acceptOnly = acceptOnly;
    }

    public void setOnAcceptDialogListener(OnAcceptDialogListener listener) {
        onAcceptDialogListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are read only here, when the dialog is built, so every setter must run before
        // the dialog is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onAcceptDialogListener != null) onAcceptDialogListener.onAccept();
                    }
                });
        // With a null listener the cancel button only dismisses the dialog.
        if (!acceptOnly) builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
