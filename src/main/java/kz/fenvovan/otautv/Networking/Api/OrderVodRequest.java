/*
 * Places a video-on-demand order and reports it back as a VodTicket. getDefaultUrl sends the four
 * constructor values, including the dryRun flag, as query parameters built by ApiConnector.getUrl.
 * onPostExecute reads the reply and posts the caller's runnable through the handler. No trial URL
 * is offered.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Model.VodTicket;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVodRequest extends ApiRequest<JSONObject> {
    ValuedRunnable<VodTicket> runnable;
    int vodId;
    int pricingMatrixId;
    int memberId;
    boolean dryRun;

    public OrderVodRequest(Handler handler, ValuedRunnable<VodTicket> runnable, int vodId, int pricingMatrixId, int memberId, boolean dryRun) {
        super(handler);
        this.runnable = runnable;
        this.vodId = vodId;
        this.pricingMatrixId = pricingMatrixId;
        this.memberId = memberId;
        this.dryRun = dryRun;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl("orderVod", "vodId=" + String.valueOf(vodId), "pricingMatrixId=" + String.valueOf(pricingMatrixId), "memberId=" + String.valueOf(memberId), "dryRun=" + String.valueOf(dryRun));
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        // If vodId, endVal or orderId is missing or is not an int, ticket stays null, and the
        // runnable is posted either way.
        VodTicket ticket = null;
        try {
            ticket = new VodTicket(resp.getInt("vodId"), resp.getInt("endVal"), resp.getInt("orderId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runnable.setResult(ticket);
        handler.post(runnable);
    }
}
