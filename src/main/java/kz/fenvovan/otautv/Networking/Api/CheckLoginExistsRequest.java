/*
 * Fetches the text at a caller-given URL through FeaturedRequest.getString without authentication
 * and passes the raw reply to a runnable via the handler. Optional callbacks are attached with the
 * chainable runOnSuccess and runOnFail before the task finishes. A connection error sets errorCode
 * to 4 and cancels the task, so onCancelled posts onFail with that code. A login error marks the
 * user as not authenticated but does not cancel. The public succeed and errorCode fields record
 * the outcome for the caller.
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

public class CheckLoginExistsRequest extends AsyncTask<Void, Void, String> {

	protected Handler handler;
	ValuedRunnable<String> runnable;
	Context context;
	public boolean isOpenApiRequest = true;
	public boolean succeed = false;
	public int errorCode = 0;
	private Runnable onSuccess = null;
	private ValuedRunnable<Integer> onFail = null;
	String url;
	
	public CheckLoginExistsRequest(Handler handler, ValuedRunnable<String> runnable, Context context, String url) {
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
	protected String doInBackground(Void... params) {
		String res = null;
		try {
			// getTrialUrl and getDefaultUrl both return the constructor's url, so the choice
			// between them makes no difference here.
			res = FeaturedRequest.getString(getTrialUrl(), authRequired());
		} catch (IOException e1) {
			notifyConnectionFailed();
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which is how
			// the code 4 reaches onFail.
			cancel(true);
		} catch (LoginException e) {
			// No cancel here, so onPostExecute still runs with res still null, and onSuccess is
			// still posted.
			notifyLoginFailed();
		}
				
		return res;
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
		// Both checks are needed: with no callback registered, or with errorCode still 0 after a
		// cancel from elsewhere, nothing is posted.
		if (onFail != null && errorCode != 0) {
			onFail.setResult(errorCode);
			handler.post(onFail);
		
		}
		
	}
		
	// Runs on UI handler
	@Override
	protected void onPostExecute(String resp) {
		// onSuccess is posted whenever the task was not cancelled, including when resp is null
		// after a login failure.
		if (onSuccess != null) {
			succeed = true;
			handler.post(onSuccess);
		}
		try {
			Log.v("!!!billing response", resp);
			runnable.setResult(resp);
			handler.post(runnable);
		} catch (Exception e) {
			// api error or wrong login
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns this so calls can be chained, for example runOnSuccess(r).runOnFail(f), before
	 * execute.
	 */
	public CheckLoginExistsRequest runOnSuccess(Runnable r) {
		this.onSuccess = r;
		return this;
	}
	
	public CheckLoginExistsRequest runOnFail(ValuedRunnable<Integer> r) {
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
