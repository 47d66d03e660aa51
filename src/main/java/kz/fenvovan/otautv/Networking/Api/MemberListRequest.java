/*
 * Fetches the member list through the getMemberList action and hands the entries to the runnable
 * as Member objects, kept in reply order. Entries that cannot be converted are left out.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberListRequest extends ApiRequest<JSONArray> {
	
	ValuedRunnable<ArrayList<Member>> runnable;

	public MemberListRequest(Handler handler, ValuedRunnable<ArrayList<Member>> runnable) {
		super(handler);
		this.runnable = runnable;
	}

	@Override
	protected String getDefaultUrl() {
		return ApiConnector.getUrl("getMemberList");
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONArray o) {
		ArrayList<Member> res = new ArrayList<Member>();
		for (int i = 0; i < o.length(); i++) {
			try {
				// An entry that is not an object, or that the Member constructor rejects with
				// JSONException, is skipped. Other runtime exceptions are not caught here.
				res.add(new Member(o.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty reply yields an empty list, which is still set and posted.
		runnable.setResult(res);
		handler.post(runnable);
	}

}
