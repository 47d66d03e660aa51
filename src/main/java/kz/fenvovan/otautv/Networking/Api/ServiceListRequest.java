/*
 * Requests the services inside one service group and passes the raw JSON array to the caller's
 * runnable through the handler. The group id given to the constructor is sent unchanged as
 * serviceGroupId.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;

public class ServiceListRequest extends ApiRequest<JSONArray> {
    ValuedRunnable runnable;
    String id;

    public ServiceListRequest(Handler handler, ValuedRunnable runnable, String id) {
        super(handler);
        this.runnable = runnable;
        this.id = id;
    }

    @Override
    protected String getDefaultUrl() {
        // id is appended exactly as given, so a null id produces the text serviceGroupId=null.
        return ApiConnector.getUrl("getServiceList", "serviceGroupId=" + id);
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray resp) {
        runnable.setResult(resp);
        handler.post(runnable);
    }
}
