/*
 * Runs one WebServiceClient.sendReceive call on a background thread, optionally behind a progress
 * dialog, and returns the outcome to a WebServiceTaskListener on the main thread. doInBackground
 * maps the call to 1 for a usable body or -1 for any error. onPostExecute turns -1 into the string
 * "Server Connection Failure", so the listener always gets either the body or that sentinel.
 */
package com.cg.android.countdown;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cg.android.countdown.util.CgUtils;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Class to handle asynchronous calls to server. This task handles API call and
 * then fetches query from server.
 */
public class WebServiceTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "WebServiceTask";
    private WebServiceTaskListener<String> mCallback;
    private String mUrl, mData;

    private boolean mIsCancellable, mIsDialog;

    private ProgressDialog mDialog;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order.
     */
    private String mReceivedData;
    final Context mContext;
    /**
     * Constructor
     *
     * @param context     Context, which is used to instantiate progress dialog. In
     *                    case context is null, progress dialog is not shown
     * @param url         API URL, from which data is fetched
     * @param data        JSON format data to be sent to server in request stream
     * @param isDialog Set it to true, if progress dialog is to be shown
     * @param isCancellable Set it to true, if progress dialog is to be cancellable
     * @param callback    Callback class object
     */
    public WebServiceTask(Context context, String url, String data,
                          boolean isCancellable, boolean isDialog,
                          WebServiceTaskListener<String> callback) {
        this.mContext = context;
        this.mUrl = url;
        this.mData = data;
        this.mIsCancellable = isCancellable;
        this.mCallback = callback;
        this.mIsDialog = isDialog;

        CgUtils.showLog(TAG, "Web Url "+url);
    }


    @Override
    protected void onPreExecute() {
        // A dialog is only made when a context exists and the dialog flag is set. Otherwise
        // mDialog stays null, which onPostExecute checks.
        if (mContext != null && mIsDialog) {
            mDialog = new ProgressDialog(mContext);

            // Set the progress dialog message
            mDialog.setMessage(mContext.getResources().getString(
                    R.string.stringPleasewait));

            // Set the progress dialog cancellable
            mDialog.setCancelable(mIsCancellable);

            mDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        int intReturnType = 0;

        try {

            // execute must be given at least one string. With none, indexing params throws, and
            // the catch-all below turns that into -1.
            mReceivedData = WebServiceClient.sendReceive(mUrl, params[0]);

            CgUtils.showLog(TAG, mReceivedData);
            // For example, "httpError" or null gives -1, while any other text, even an empty body,
            // gives 1.
            intReturnType = ((mReceivedData != null) && (mReceivedData
                    .compareTo("httpError") != 0)) ? 1 : -1;

        } catch (URISyntaxException e) {
            intReturnType = -1;
           CgUtils.showLog(TAG, e.toString());
        } catch (IOException e) {
            intReturnType = -1;
            CgUtils.showLog(TAG, e.toString());
        } catch (Exception e) {
            // Catching Exception also covers runtime errors, so a result is still returned and the
            // listener is always called.
            intReturnType = -1;
            CgUtils.showLog(TAG, e.toString());
        }

        return intReturnType;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mDialog != null && mIsDialog) {
            mDialog.dismiss();
        }

        if (-1 == result.intValue()) {
            mReceivedData = "Server Connection Failure";
        }

        // The listener is called on success and on failure alike, and must compare against the
        // sentinel itself.
        mCallback.onTaskComplete(mReceivedData);
    }

    /**
     * Interface to be implemented by the caller class, before calling this
     * task. This listener helps to return the response and then execute
     * the required action
     */
    public interface WebServiceTaskListener<T> {

        /**
         * Called when task is completed.
         */
        void onTaskComplete(T res);
    }
}
