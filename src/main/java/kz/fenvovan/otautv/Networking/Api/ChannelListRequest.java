/*
 * Downloads the full channel list, converts each JSON entry into a ChannelCover and stores the
 * list in the app's shared storage. onPostExecute builds the list and then posts this object
 * itself, so run() later hands the finished list to OtauTV.getStorageS().setChannels on the
 * handler's thread.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Cover.ChannelCover;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.OtauTV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListRequest extends CoverListRequest {

	public ChannelListRequest(Handler h) {
		super(h);
	}

	@Override
	protected String getDefaultUrl() {
		return "https://ott.streaming.example:9898/Subscriber/services/jsonRequest?action=getChannelList"; 
	}

	@Override
	protected String getTrialUrl() {
		return "https://ott.streaming.example:9898/Subscriber/openAPI/services/jsonRequest?action=getChannelList";
	}

	@Override
	protected Cover fromJSONObjectToCover(JSONObject o) {
		ChannelCover cover = null;
		try {
			// ChannelCover's constructor throws JSONException on a bad entry, and the empty catch
			// turns that into a null return.
			cover = new ChannelCover(o);
		} catch (JSONException e) {}
		return cover;
	}

	/**
	 * A malformed entry makes fromJSONObjectToCover return null, and that entry is skipped.
	 */
	@Override
	protected void onPostExecute(JSONArray resp) {
		data = new ArrayList<Cover> ();
		for (int i = 0; i < resp.length(); i++) {
			try {
				Cover cover = fromJSONObjectToCover(resp.getJSONObject(i));
				if (cover != null) data.add(cover);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Posting this rather than calling run directly defers the storage update to the handler's
		// thread.
		handler.post(this);
	}

	@Override
	public void run() {
		OtauTV.getStorageS().setChannels(data);
	}

}
