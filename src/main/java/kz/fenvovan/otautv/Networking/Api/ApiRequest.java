/*
 * Runs one JSON API call off the main thread. The subclass supplies an authorized URL and
 * optionally an open trial URL; the body is parsed as an object whose errorCode must be 0, and its
 * result field is returned as T. Any failure cancels the task, which makes AsyncTask call
 * onCancelled instead of onPostExecute, and onCancelled then shows an alert and posts onFail when
 * errorCode is non-zero. Callbacks go through the given handler and must be set before execute.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import javax.security.auth.login.LoginException;

import kz.fenvovan.otautv.Networking.Helpers.FeaturedRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.UI.Alerts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class for API requests with default authorization logic
 * T is expected type of result
 */

public abstract class ApiRequest<T> extends AsyncTask<Void, Void, T> {

    public boolean isOpenApiRequest = false;
    public boolean succeed = false;
    /**
     * 0 means no error and 4 marks a connection failure; any other value comes from the server's
     * errorCode.
     */
    public int errorCode = 0;


    private Runnable onSuccess = null;
    private ValuedRunnable<Integer> onFail = null;

    protected Handler handler;

    public ApiRequest (Handler handler) {
        this.handler = handler;
        // Every request starts with the app-wide error callback, which runOnFail can replace.
        runOnFail(OtauTV.getContext().showError);
    }

    public ApiRequest runOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }
    public ApiRequest runOnFail(ValuedRunnable<Integer> onFail) {
        this.onFail = onFail;
        return this;
    }

    protected abstract String getDefaultUrl();
    protected abstract String getTrialUrl();

    protected boolean authRequired () { return true; };

    @Override
    protected T doInBackground(Void... voids) {
        String res = null;
        try {
            res = FeaturedRequest.getString(getDefaultUrl(), authRequired());
            // logic for Default API Request
        } catch (IOException e) {
            notifyConnectionFailed();
            cancel(true);
        } catch (LoginException e) {
            OtauTV.getContext().getUser_2().notifyAuthStatus(false);
            notifyLoginFailed();

            // When authorization fails and a trial URL exists, the call is repeated without
            // authorization and isOpenApiRequest is set.
            if (getTrialUrl() != null) {
                isOpenApiRequest = true;
                try {
                    // logic for Trial API Request
                    res = FeaturedRequest.getString(getTrialUrl(), false);
                } catch (IOException e1) {
                    notifyConnectionFailed();
                    cancel(true);
                    e1.printStackTrace();
                } catch (LoginException e1) {
                    notifyConnectionFailed();
                    cancel(true);
                }
            }
        }
        // If no body was received, this step ends in one of the catch branches. After an
        // IOException, errorCode is already 4, so the resulting cancel still produces an alert.
        try {
            JSONObject result = new JSONObject(res);
            if (result.getInt("errorCode") != 0) {
                // handling errors
                Log.v("!!!error code in request", String.valueOf(result.getInt("errorCode")));
                Log.v("!!!request name", this.getClass().getSimpleName());
                notifyApiError(result.getInt("errorCode"));
                cancel(true);
            }
            // The cast is unchecked, so the server's result value must really be a T, such as
            // JSONArray for list requests. After an error code the value is still returned, but
            // the cancelled task delivers it to onCancelled instead of onPostExecute.
            return (T) result.get("result");
        } catch (JSONException e) {
            notifyMiddlewareFailed();
            cancel(true);
        } catch (NullPointerException e) {
            notifyMiddlewareFailed();
            cancel(true);
        }

        return null;
    }

    @Override
    protected void onPostExecute(T data) {
        // Subclasses that override this method without calling super skip both onSuccess and the
        // succeed flag.
        if (onSuccess != null) {
            succeed = true;
            handler.post(onSuccess);
        }
    }

    protected void notifyApiError(int errorCode) {
        this.errorCode = errorCode;
    }

    protected void notifyLoginFailed() {
        OtauTV.getContext().getUser_2().notifyAuthStatus(false);
    }
    protected void notifyConnectionFailed() {
        errorCode = 4;
    }
    protected void notifyMiddlewareFailed() {
        Log.v("ha-ha", "lol");
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        succeed = false;
        // Failures that leave errorCode at 0, such as a body that is not valid JSON, cancel
        // without any alert or onFail call.
        if (onFail != null && errorCode != 0) {
            Alerts.errorAlert(OtauTV.getContext().getCurrentActivity(), errorCode);
            onFail.setResult(errorCode);
            handler.post(onFail);
        }
    }
}
