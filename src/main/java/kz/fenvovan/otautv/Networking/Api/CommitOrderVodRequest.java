/*
 * Commits a VOD order for one member through the commitOrderVod action and turns the reply into a
 * VodTicket for a runnable posted to the handler. orderId and memberId are logged and stored at
 * construction and sent as URL parameters. There is no trial URL for this call.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;
import android.util.Log;

import kz.fenvovan.otautv.Model.VodTicket;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOrderVodRequest extends ApiRequest<JSONObject> {
	
	ValuedRunnable<VodTicket> runnable;
	int orderId, memberId;
	
	public CommitOrderVodRequest(Handler handler, ValuedRunnable<VodTicket> runnable, int orderId, int memberId) {
		super(handler);
		Log.v("!!!sending OrderId", String.valueOf(orderId));
		Log.v("!!!sending MemberId", String.valueOf(memberId));
		this.runnable = runnable;
		this.orderId = orderId;
		this.memberId = memberId;
	}

	@Override
	protected String getDefaultUrl() {
		return ApiConnector.getUrl("commitOrderVod", "orderId="+String.valueOf(orderId), "memberId="+String.valueOf(memberId));
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject resp) {
		Log.v("!!!commie", resp.toString());
		
		VodTicket ticket = null;
		try {
			// vodId, endVal and orderId must all be present and numeric, or ticket stays null.
			// endVal is read as a long and the other two as ints.
			ticket = new VodTicket(resp.getInt("vodId"), resp.getLong("endVal"), resp.getInt("orderId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The runnable runs even on a parse failure and then receives null.
		runnable.setResult(ticket);
		handler.post(runnable);
	}

}
