/*
 * Calls the logout action and posts the runnable once the reply arrives. The reply itself is
 * ignored, and there is no trial URL.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;

public class LogoutRequest extends ApiRequest<Object> {

	Runnable runnable;
	
	public LogoutRequest(Handler h) {
		super(h);
	}

	public LogoutRequest(Handler handler, Runnable runnable) {
		super(handler);
		this.runnable = runnable;
	}

	@Override
	protected String getDefaultUrl() {
		return ApiConnector.getUrl("logout");
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}

	@Override
	protected void onPostExecute(Object resp) {
		// The runnable is posted whatever the reply contains.
		handler.post(runnable);
	}

}
