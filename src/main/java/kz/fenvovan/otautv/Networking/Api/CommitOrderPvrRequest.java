/*
 * Commits a PVR order for one member through the commitOrderPvr action and hands the resulting
 * OrderPvrItem to a runnable via the handler. The URL carries orderId and memberId as separate
 * key=value parameters, and there is no trial URL.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;
import android.util.Log;

import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderPvrRequest extends ApiRequest<JSONObject> {

	ValuedRunnable<OrderPvrItem> runnable;
	int orderId, memberId;
	
	public CommitOrderPvrRequest(Handler handler, ValuedRunnable<OrderPvrItem> runnable, int orderId, int memberId) {
		super(handler);
		this.runnable = runnable;
		this.orderId = orderId;
		this.memberId = memberId;
	}

	@Override
	protected String getDefaultUrl() {
		return ApiConnector.getUrl("commitOrderPvr", "orderId="+String.valueOf(orderId), "memberId="+String.valueOf(memberId));
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject resp) {
		Log.v("!!!commie", resp.toString());
		
		OrderPvrItem ticket = null;
		try {
			// OrderPvrItem reads its fields from the whole reply object and throws JSONException
			// when it cannot.
			ticket = new OrderPvrItem(resp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The runnable is posted even when parsing failed, and then its result is null, so callers
		// must check for null.
		runnable.setResult(ticket);
		handler.post(runnable);
	}

}
