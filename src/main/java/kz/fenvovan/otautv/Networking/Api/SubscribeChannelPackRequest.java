/*
 * Adds a service to the subscription and reports only success or failure to the caller as a
 * Boolean posted on the handler. Any reply that reaches onPostExecute counts as success, and its
 * content is not read. False is posted only from onCancelled. UnsubscribeChannelPackRequest reuses
 * this flow with a different URL.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;

public class SubscribeChannelPackRequest extends ApiRequest<JSONArray> {
    ValuedRunnable<Boolean> runnable;
    String serviceId;

    public SubscribeChannelPackRequest(Handler handler, ValuedRunnable<Boolean> runnable, int serviceId) {
        super(handler);
        this.runnable = runnable;
        this.serviceId = String.valueOf(serviceId);
    }

    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=addServiceToSubscription&serviceId=" + serviceId;
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray resp) {
        runnable.setResult(true);
        handler.post(runnable);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        runnable.setResult(false);
        handler.post(runnable);
    }
}
