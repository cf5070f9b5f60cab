/*
 * AsyncTask base that runs the subclass's doInBackgroundCustom, can show a progress dialog that
 * shows no progress amount, and sends the outcome to one of two listeners on the main thread. Any
 * exception in the background sets the error flag and gives a null result. Subclasses can also
 * call notifyErrorOccurred with a string resource to choose the message. The Context must be able
 * to resolve strings and, when the dialog is enabled, host a dialog.
 */
package com.obvotec.ontime.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvotec.ontime.R;

import timber.log.Timber;

public abstract  class BaseCustomLoaderTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {


    @Override
    protected Result doInBackground(Params... params) {
        try {
            // When this throws, the result is null and the error listener gets the current
            // message, which is the generic one unless a different message was set.
            return doInBackgroundCustom(params);
        } catch (Exception e) {
            notifyErrorOccurred();
            Timber.e(e.toString());
            return null;
        }
    }

    private final String tag = "k.tutorials.lib.utils.CustomLoaderTask";
    protected Context context;
    private String dialogMessage;
    private boolean showDialog;
    protected ProgressDialog progressDialog;
    private String errorMessage;
    /**
     * Set on the background thread or by subclass code and read in onPostExecute; this class never
     * sets it back to false.
     */
    private boolean errorOccurred;
    protected OnLoaderErrorListener onLoaderErrorListener;
    protected OnOperationPerformedListener<Result> onOperationPerformedListener;


    public BaseCustomLoaderTask(Context context) {
        this.context = context;
        // Default messages come from the library resources; setDialogMessage and setErrorMsg
        // replace them.
        dialogMessage = this.context.getString(R.string.ktl_async_generic_loading);
        errorMessage = this.context.getString(R.string.ktl_error_generic_loading);
        // The dialog is shown by default; call setShowDialog(false) before execute to skip it.
        showDialog = true;
    }

    public void setOnLoaderErrorListener(
            OnLoaderErrorListener onLoaderErrorListener) {
        this.onLoaderErrorListener = onLoaderErrorListener;
    }

    public void setOnOperationPerformedListener(
            OnOperationPerformedListener<Result> onOperationPerformedListener) {
        this.onOperationPerformedListener = onOperationPerformedListener;
    }

    protected abstract Result doInBackgroundCustom(Params... params) throws Exception;

    @Override
    protected void onPreExecute() {
        // A task cancelled before it starts shows no dialog.
        if (!isCancelled() && showDialog)
            progressDialog = ProgressDialog.show(context, null, dialogMessage, true);
    }

    @Override
    protected void onPostExecute(Result result) {
        // The dialog is dismissed before either listener runs; an error flag wins over the result,
        // so the success listener is skipped even if the result is not null.
        dismissProgressDialog();
        if (errorOccurred) {
            if (onLoaderErrorListener != null)
                onLoaderErrorListener.onLoaderError(errorMessage);
        } else if (onOperationPerformedListener != null)
            onOperationPerformedListener.onOperationPerformed(result);
    }

    @Override
    protected void onCancelled() {
        // Cancellation calls this instead of onPostExecute, so neither listener is called.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        // Any exception from dismiss is swallowed, so cleanup never throws out of onPostExecute or
        // onCancelled.
        if (progressDialog != null)
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
    }

    /**
     * Logs under the given tag only when log is true; in every case it sets the flag and the
     * message from the resource.
     */
    protected void notifyErrorOccurred(int errorMsgRes, Exception e,
                                      boolean log, String tag) {
        if (log)
            Log.e(tag, e.toString());
        errorOccurred = true;
        errorMessage = context.getString(errorMsgRes);
    }

    protected void notifyErrorOccurred(int errorMsgRes) {
        errorOccurred = true;
        errorMessage = context.getString(errorMsgRes);
    }

    /**
     * Keeps the current message, which is either the default or one set earlier.
     */
    protected void notifyErrorOccurred() {
        errorOccurred = true;
    }

    /**
     * Takes a string resource id; it affects the dialog only if called before execute, because
     * onPreExecute reads it.
     */
    public void setDialogMessage(int dialogMessage) {
        this.dialogMessage = context.getString(dialogMessage);
    }

    public void setErrorMsg(Integer errorMsgRes) {
        errorMessage = context.getString(errorMsgRes);
    }

    public interface OnLoaderErrorListener {
        void onLoaderError(String errorMessage);
    }

    public interface OnOperationPerformedListener<Result> {
        void onOperationPerformed(Result result);
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
