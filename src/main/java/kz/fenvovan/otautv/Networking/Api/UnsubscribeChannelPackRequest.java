/*
 * Removes a service from the subscription. It reuses the Boolean success-or-failure reporting of
 * SubscribeChannelPackRequest and changes only the request URL.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

public class UnsubscribeChannelPackRequest extends SubscribeChannelPackRequest {
    /**
     * These fields shadow the superclass fields of the same names; getDefaultUrl here reads this
     * class's serviceId, which holds the same value.
     */
    ValuedRunnable<Boolean> runnable;
    String serviceId;
    public UnsubscribeChannelPackRequest(Handler handler, ValuedRunnable<Boolean> runnable, int serviceId) {
        super(handler, runnable, serviceId);
        this.runnable = runnable;
        this.serviceId = String.valueOf(serviceId);
    }

    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=removeServiceFromSubscription&serviceId=" + serviceId;
    }
}
