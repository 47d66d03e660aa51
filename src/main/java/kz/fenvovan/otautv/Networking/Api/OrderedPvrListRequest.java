/*
 * Fetches the list of ordered recordings and hands the caller an ArrayList of OrderPvrItem built
 * from the JSON array, posted through the handler. Only the subscriber URL is defined; the trial
 * URL is null.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderedPvrListRequest extends ApiRequest<JSONArray> {

    ValuedRunnable<ArrayList<OrderPvrItem>> runnable;

    public OrderedPvrListRequest(Handler handler, ValuedRunnable<ArrayList<OrderPvrItem>> runnable) {
        super(handler);
        this.runnable = runnable;
    }

    @Override
    protected String getDefaultUrl() {
        return "https://ott.tvportal.example:9898/Subscriber/services/jsonRequest?action=getPvrList";
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray resp) {
        // A bad element is skipped (the cast throws when an element is not an object), and the
        // rest still reach the runnable.
        try {
            ArrayList<OrderPvrItem> pvrs = new ArrayList<>();
            for(int i = 0; i < resp.length(); i++){
                try {
                    JSONObject obj = (JSONObject) resp.get(i);
                    OrderPvrItem item = new OrderPvrItem(obj);
                    pvrs.add(item);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            runnable.setResult(pvrs);
            handler.post(runnable);
        } catch(Exception e){
            // This is reached when a step outside the per-element loop throws, such as reading a
            // null resp. In that case the runnable is not posted and the caller gets no callback.
            e.printStackTrace();
        }
    }
}
