/*
 * Fetches the member's VOD tickets and hands the caller a list of two-element Long arrays, posted
 * on the handler's thread. The URL comes from ApiConnector.getUrl with no parameters, and there is
 * no trial URL.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodTicketListRequest extends ApiRequest<JSONArray> {
    private ValuedRunnable<ArrayList<Long[]>> runnable;

    public VodTicketListRequest(Handler handler, ValuedRunnable runnable) {
        super(handler);
        this.runnable = runnable;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl("getVodTicketList");
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray tickets) {
        ArrayList<Long[]> arrayList = new ArrayList<>();
        for (int i = 0; i < tickets.length(); i++) {
            try {
                JSONObject obj = tickets.getJSONObject(i);
                // Each entry becomes {vodId, endVal}, so {"vodId":12,"endVal":500} gives [12,
                // 500]. An entry missing either field is skipped and the rest are kept.
                Long[] tmp = {(long) obj.getInt("vodId"), obj.getLong("endVal")};
                arrayList.add(tmp);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        runnable.setResult(arrayList);
        handler.post(runnable);
    }
}
