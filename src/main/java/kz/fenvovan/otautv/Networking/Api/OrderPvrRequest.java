/*
 * Orders a recording of one program for a member and turns the JSON reply into an OrderPvrItem for
 * the caller. getDefaultUrl passes the constructor's values to ApiConnector.getUrl as query
 * parameters. onPostExecute parses the reply and then posts the runnable on the handler. No trial
 * URL is offered.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPvrRequest extends ApiRequest<JSONObject> {
    ValuedRunnable<OrderPvrItem> runnable;
    int programId;
    int memberId;
    boolean dryRun;
    String serviceBkey;

    public OrderPvrRequest(Handler handler, ValuedRunnable<OrderPvrItem> runnable, int programId, int memberId, String serviceBkey) {
        super(handler);
        this.runnable = runnable;
        this.programId = programId;
        this.memberId = memberId;
        this.dryRun = dryRun;
        this.serviceBkey = serviceBkey;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl("orderPvr", "programId=" + String.valueOf(programId), "serviceBkey=" + serviceBkey, "memberId=" + String.valueOf(memberId), "dryRun=" + String.valueOf(dryRun));
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }



    @Override
    protected void onPostExecute(JSONObject resp) {
        // If the reply does not parse, item stays null and the runnable is still posted, so the
        // caller must handle a null result.
        OrderPvrItem item = null;
        try {
            item = new OrderPvrItem(resp);
        } catch(JSONException e){
            e.printStackTrace();
        }
        runnable.setResult(item);
        handler.post(runnable);
    }
}
