/*
 * Asks the subscriber service for one month's order list and hands the raw JSON array to the
 * caller's runnable on the handler's thread. The month is fixed at construction and read back by
 * getDefaultUrl. No trial URL exists, so getTrialUrl returns null.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;

public class OrderHistoryByMonthRequest extends ApiRequest<JSONArray> {
    ValuedRunnable<JSONArray> runnable;
    Context context;
    String month;
    public OrderHistoryByMonthRequest(Handler handler, ValuedRunnable<JSONArray> runnable, int month, Context context) {
        super(handler);
        this.runnable = runnable;
        this.context = context;
        // The month is stored as text once, so getDefaultUrl only has to append it: month 3 gives
        // monthNumber=3.
        this.month = String.valueOf(month);
        Log.v("!!!ord by month request", this.month);
    }

    @Override
    protected void onPostExecute(JSONArray resp){
        try {
            Log.v("!!!ord hist", String.valueOf(resp));
            runnable.setResult(resp);
            handler.post(runnable);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getOrderListByMonth&monthNumber=" + month;
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }
}
