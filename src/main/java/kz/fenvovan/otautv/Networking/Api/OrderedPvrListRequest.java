package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the list of ordered PVR recordings and converts each element into an OrderPvrItem.
 */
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
        // The catch covers the whole loop, so one bad element drops the whole list and the
        // runnable is not posted. The cast throws when an element is not an object.
        try {
            ArrayList<OrderPvrItem> pvrs = new ArrayList<>();
            for(int i = 0; i < resp.length(); i++){
                 JSONObject obj = (JSONObject) resp.get(i);
                 OrderPvrItem item = new OrderPvrItem(obj);
                 pvrs.add(item);
            }
            runnable.setResult(pvrs);
            handler.post(runnable);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
