/*
 * Base AsyncTask that shows a ProgressDialog on the UI thread in onPreExecute and dismisses it in
 * onPostExecute, leaving doInBackground to subclasses. The dialog appears only when the
 * constructor flag is set and the context is an Activity that is not finishing, and its message
 * falls back to a localized default when none was set.
 */
package jp.quatenex.line.android.sdk.auth.bo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.quatenex.line.android.sdk.auth.util.ResourceLanguage;

/**
 * 간단한 프로그레스 비동기 태스크 베이스 클래스
 */
public abstract class SimpleProgressAsyncTask extends AsyncTask<Void, Void, Boolean> {

    protected final Context context;
    private final boolean isUseProgressDialog;
    private String progressMessage = null;
    /**
     * Stays null when no dialog was shown, which lets dismissProgressDialog skip the dismiss.
     */
    private ProgressDialog progressDialog = null;

    public SimpleProgressAsyncTask(final Context context, final boolean isUseProgressDialog) {
        this.context = context;
        this.isUseProgressDialog = isUseProgressDialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        // A subclass that overrides this without calling super leaves the dialog on screen.
        dismissProgressDialog();
    }

    public final void setProgressMessage(final String msg) {
        this.progressMessage = msg;
    }

    public final String getProgressMessage() {
        // The default is filled in only when the dialog is in use, so with the flag off an unset
        // message stays null.
        if (isUseProgressDialog && progressMessage == null) {
            progressMessage = ResourceLanguage.getString("linesdk_loading");
        }
        return progressMessage;
    }

    public final void showProgressDialog() {
        // A plain application context cannot host a dialog, so the dialog is shown only for an
        // Activity.
        if (isUseProgressDialog && context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                progressDialog = ProgressDialog.show(context, null, getProgressMessage());
            }
        }
    }

    public final void dismissProgressDialog() {
        if (isUseProgressDialog && progressDialog != null) {
            try {
                // dismiss can throw if the activity's window is already gone; the error is logged
                // only when debug logging is on, and otherwise ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
                if (Log.isLoggable("LineSDK", Log.DEBUG))
                    Log.e("LineSDK", "SimpleProgressAsyncTask progress dismiss", e);
            }
        }
    }
}
