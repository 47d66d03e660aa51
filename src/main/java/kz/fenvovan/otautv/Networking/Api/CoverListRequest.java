/*
 * Base for requests whose reply is a JSON array of covers. Subclasses supply the per-entry
 * conversion and a run() that consumes the list. onPostExecute fills data and posts this object,
 * so run executes later on the handler's thread with the finished list.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Cover.Cover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CoverListRequest extends ApiRequest<JSONArray> implements Runnable {

	/**
	 * Replaced with a fresh list on every reply and read by the subclass's run.
	 */
	ArrayList<Cover> data;
	public CoverListRequest(Handler h) {
		super(h);
	}

	/**
	 * An implementation may return null to drop an entry.
	 */
	protected abstract Cover fromJSONObjectToCover(JSONObject o);
	
	@Override
	protected void onPostExecute(JSONArray resp) {
		data = new ArrayList<Cover>();
		for (int i = 0; i < resp.length(); i++) {
			try {
				// Entries that throw JSONException or map to no cover are skipped; the rest keep
				// their order.
				Cover cover = fromJSONObjectToCover(resp.getJSONObject(i));
				if (cover != null) data.add(cover);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.post(this);
	}

}
