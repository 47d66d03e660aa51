/*
 * Downloads a JSON array from a caller-given URL without authentication and passes it to a
 * runnable via the handler. doInBackground fetches the text through FeaturedRequest.getString and
 * parses it. A connection error sets errorCode to 4 and cancels the task, and a reply that is null
 * or not a JSON array also cancels it. Cancelling routes to onCancelled, which posts onFail only
 * when errorCode is non-zero. Optional callbacks come from runOnSuccess and runOnFail, and the
 * succeed and errorCode fields record the result.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import javax.security.auth.login.LoginException;

import kz.fenvovan.otautv.Networking.Helpers.FeaturedRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;

import org.json.JSONArray;
import org.json.JSONException;

public class LoadAreasRequest extends AsyncTask<Void, Void, JSONArray> {

	protected Handler handler;
	ValuedRunnable<JSONArray> runnable;
	Context context;
	public boolean isOpenApiRequest = true;
	public boolean succeed = false;
	public int errorCode = 0;
	private Runnable onSuccess = null;
	private ValuedRunnable<Integer> onFail = null;
	String url;
	
	public LoadAreasRequest(Handler handler, ValuedRunnable<JSONArray> runnable, Context context, String url) {
		super();
		this.handler = handler;
		this.runnable = runnable;
		this.context = context;
		this.url = url;
	}
	
	protected boolean authRequired() {
		return false;
	}
	
	// Runs in another thread
	@Override
	protected JSONArray doInBackground(Void... params) {
		String res = null;
		try {
			res = FeaturedRequest.getString(getTrialUrl(), authRequired());
		} catch (IOException e1) {
			notifyConnectionFailed();
			cancel(true);
		} catch (LoginException e) {
			notifyLoginFailed();
		}
		// Parsing runs even after a failure above. Both a JSONException and a NullPointerException
		// cancel the task, and when errorCode is still 0, as after a malformed reply, onCancelled
		// posts nothing.
		try{
			return new JSONArray(res);
		}catch (JSONException e){
			cancel(true);
		}catch (NullPointerException ex){
			cancel(true);
		}
		return null;
	}
	
	protected void notifyApiError(int errorCode) {
		this.errorCode = errorCode;
	}
	
	protected void notifyLoginFailed() {
		OtauTV.getContext().getUser_2().notifyAuthStatus(false);
	}

	protected void notifyConnectionFailed() {
		errorCode = 4;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		succeed = false;
		// A network failure gives errorCode 4, so onFail receives 4, while a parse failure alone
		// leaves 0 and nothing is posted.
		if (onFail != null && errorCode != 0) {
			onFail.setResult(errorCode);
			handler.post(onFail);
		
		}
		
	}
	
	@Override
	protected void onPostExecute(JSONArray resp) {
		// Reached only when doInBackground returned a parsed array without cancelling, so
		// onSuccess means the reply was a valid JSON array.
		if (onSuccess != null) {
			succeed = true;
			handler.post(onSuccess);
		}
		try {
			Log.v("!!!areas", String.valueOf(resp));
			runnable.setResult(resp);
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns this so the two setters can be chained before execute.
	 */
	public LoadAreasRequest runOnSuccess(Runnable r) {
		this.onSuccess = r;
		return this;
	}
	
	public LoadAreasRequest runOnFail(ValuedRunnable<Integer> r) {
		this.onFail = r;
		return this;
	}

	protected String getDefaultUrl() {
		return url;
	}
	
	protected String getTrialUrl() {
		return url;
	}
}
