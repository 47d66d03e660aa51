/*
 * Fetches the channels of one service and turns the JSON array reply into name/description string
 * pairs for a caller-supplied runnable. The service id is fixed at construction and appended to
 * both URL variants, which differ only by the openAPI path segment. When the reply arrives in
 * onPostExecute, the pairs are set as the runnable's result and the runnable is posted to the
 * handler.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListByServiceIdRequest extends ApiRequest<JSONArray> {

	ValuedRunnable<ArrayList<String[]>> runnable;
	Context context;
	String serviceId;
	
	public ChannelListByServiceIdRequest(Handler handler, ValuedRunnable<ArrayList<String[]>> runnable, int serviceId, Context c) {
		super(handler);
		this.runnable = runnable;
		context = c;
		// The id is kept as a string because here it is only appended to the URLs and logged.
		this.serviceId = String.valueOf(serviceId);
		Log.v("!!!serv id in request", this.serviceId );
	}

	@Override
	protected void onPostExecute(JSONArray resp) {
		try {
			ArrayList<String[]> chans =  new ArrayList<String[]>();
			// Each entry becomes a two-element array: index 0 is "name" and index 1 is
			// "description". An entry with a missing key or that is not an object is skipped.
			for (int i=0; i<resp.length(); i++){
				try {
					JSONObject obj = (JSONObject) resp.get(i);
					String[] tmp = {obj.getString("name"), obj.getString("description")};
					chans.add(tmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A reply with no usable entries still reaches the runnable as an empty list, but a
			// null reply throws in the loop, and the outer catch then skips the post.
			runnable.setResult(chans);
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getDefaultUrl() {
		return "https://ott.streaming.example:9898/Subscriber/services/jsonRequest?action=getChannelListByServiceId&serviceId="+serviceId; 
	}

	@Override
	protected String getTrialUrl() {
		return "https://ott.streaming.example:9898/Subscriber/openAPI/services/jsonRequest?action=getChannelListByServiceId&serviceId="+serviceId;
	}
	

}
