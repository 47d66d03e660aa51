/*
 * Requests the list of service groups and passes the raw JSON array to the caller's runnable on
 * the handler's thread. The URL comes from ApiConnector.getUrl with no extra parameters, and no
 * trial URL exists.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;

public class ServiceGroupListRequest extends ApiRequest<JSONArray> {

    /**
     * The field has a raw type, so nothing here fixes the result type, and the caller must expect
     * a JSONArray.
     */
    private ValuedRunnable runnable;

    public ServiceGroupListRequest(Handler handler, ValuedRunnable runnable) {
        super(handler);
        this.runnable = runnable;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl("getServiceGroupList");
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(JSONArray res) {
        runnable.setResult(res);
        handler.post(runnable);
    }
}
