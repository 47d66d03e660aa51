/*
 * Submits a form to a caller-given URL on a background thread and delivers the response text to a
 * runnable through the handler. doInBackground builds an HttpPost, executes it with a client from
 * FeaturedHttpClient and reads the body line by line. An IOException or IllegalStateException sets
 * errorCode to 4 and cancels the task, so onCancelled posts onFail and onPostExecute does not run.
 * Callbacks attached through runOnSuccess and runOnFail, and the public succeed and errorCode
 * fields, follow the same pattern as CheckLoginExistsRequest and LoadAreasRequest.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import kz.fenvovan.otautv.Networking.Helpers.FeaturedHttpClient;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * POSTs the userPattern fields as a UTF-8 URL-encoded form to url and hands the response text to the
 * runnable.
 */
public class CreateAccountRequest extends AsyncTask<Void, Void, String> {

	protected Handler handler;
	ValuedRunnable<String> runnable;
	Context context;
	public boolean isOpenApiRequest = true;
	public boolean succeed = false;
	public int errorCode = 0;
	private Runnable onSuccess = null;
	private ValuedRunnable<Integer> onFail = null;
	String url;
	List<NameValuePair> userPattern;
	
	public CreateAccountRequest(Handler handler, ValuedRunnable<String> runnable, Context context, String url, List<NameValuePair> userPattern) {
		super();
		this.handler = handler;
		this.runnable = runnable;
		this.context = context;
		this.url = url;
		this.userPattern = userPattern;
	}
	
	protected boolean authRequired() {
		return false;
	}
	
	// Runs in another thread
	@Override
	protected String doInBackground(Void... params) {
		String res = null;
		try {
			HttpPost httpRequest = new HttpPost(url);
			// UrlEncodedFormEntity can throw UnsupportedEncodingException, which is an IOException
			// subclass, so that case takes the connection-failure branch.
			httpRequest.setEntity(new UrlEncodedFormEntity(userPattern, "UTF-8"));
			HttpResponse httpResponse = null;
			HttpClient httpClient = FeaturedHttpClient.getNewHttpClient();
			httpResponse = httpClient.execute(httpRequest);
			// InputStreamReader is built without a charset, so the body is decoded with the
			// platform default rather than the UTF-8 used for the request.
			BufferedReader inStream = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			// Each line gets the separator appended, so the result always ends with one: a body of
			// "ok" becomes "ok" followed by the separator, which is "\n" on Android.
			String NL = System.getProperty("line.separator");
			try {
				while ((line = inStream.readLine()) != null) {
					buffer.append(line+NL);
				}
			} finally {
				// Closing in finally releases the stream even when readLine throws. That
				// IOException still reaches the outer catch.
				inStream.close();
			}
			res = buffer.toString();
			return res;
		} catch (IOException e1) {
			notifyConnectionFailed();
			cancel(true);
		} catch (IllegalStateException e2) {
			notifyConnectionFailed();
			cancel(true);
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
		// With errorCode 4 from a failed post, onFail receives 4. With no callback set, or with
		// errorCode 0, nothing is posted.
		if (onFail != null && errorCode != 0) {
			onFail.setResult(errorCode);
			handler.post(onFail);
		
		}
		
	}
		
	// Runs on UI handler
	@Override
	protected void onPostExecute(String resp) {
		// Runs only when doInBackground finished without cancelling, so onSuccess means a response
		// body was read.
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
	
	public CreateAccountRequest runOnSuccess(Runnable r) {
		this.onSuccess = r;
		return this;
	}
	
	public CreateAccountRequest runOnFail(ValuedRunnable<Integer> r) {
		this.onFail = r;
		return this;
	}

	protected String getDefaultUrl() {
		return url;
	}
	
	/**
	 * Both URL getters return the constructor url, while doInBackground uses the field directly.
	 */
	protected String getTrialUrl() {
		return url;
	}
}
