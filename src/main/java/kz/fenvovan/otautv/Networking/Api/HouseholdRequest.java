/*
 * Fetches the current household through the getHousehold action and records its id and active
 * terminal id in the app context, then optionally posts a runnable. When the reply lacks either
 * field, or the task is cancelled, the no-argument setHHIdAndTerminal is called instead.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;
import android.util.Log;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.OtauTV;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseholdRequest extends ApiRequest<JSONObject> {
	
	Runnable runnable;

	public HouseholdRequest(Handler handler) {
		super(handler);
	}
	
	/**
	 * Chains to the one-argument constructor so the handler is stored the same way. Without a
	 * runnable, nothing is posted after the update.
	 */
	public HouseholdRequest(Handler handler, Runnable runnable) {
		this(handler);
		this.runnable = runnable;
	}

	@Override
	protected String getDefaultUrl() {
		Log.v("!!!", ApiConnector.getUrl("getHousehold"));
		return ApiConnector.getUrl("getHousehold");
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject resp) {
		
		try {
			Log.v("!!!HH request", String.valueOf(resp));
			OtauTV.getContext().setHHIdAndTerminal(resp.getInt("id"), 
					resp.getInt("activeTerminalId"));
		} catch (JSONException e) {
			OtauTV.getContext().setHHIdAndTerminal();
			e.printStackTrace();
		}
		// The post comes after the context update, so the runnable runs once the household values
		// are set.
		if (runnable != null) handler.post(runnable);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task still calls the no-argument setter but never posts the runnable.
		OtauTV.getContext().setHHIdAndTerminal();
		Log.v("!!!", "household request cancelled");
	}

}
