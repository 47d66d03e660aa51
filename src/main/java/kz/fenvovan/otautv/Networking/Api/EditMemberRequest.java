/*
 * Sends a member's new pin, name, spendingLimit and prLevel through the editMember action and
 * posts the runnable once a reply arrives. The reply's content is ignored.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;

import org.json.JSONObject;

public class EditMemberRequest extends ApiRequest<JSONObject> {

	Runnable runnable;
	int memberId;
	String pin, name;
	int spendingLimit, prLevel;
	
	public EditMemberRequest(Handler handler, Runnable runnable, int memberId, String pin, String name, int spendingLimit, int prLevel) {
		super(handler);
		this.runnable = runnable;
		this.memberId = memberId;
		this.spendingLimit = spendingLimit;
		this.pin = pin;
		this.name = name;
		this.prLevel = prLevel;
		
	}

	@Override
	protected String getDefaultUrl() {
		// Each value is joined to its key as given. For example, memberId 7 and spendingLimit 0
		// give "memberId=7" and "spendingLimit=0" as separate arguments to ApiConnector.getUrl.
		return ApiConnector.getUrl("editMember", "memberId="+String.valueOf(memberId), "pin="+pin, "name="+name, "spendingLimit="+String.valueOf(spendingLimit), "prLevel="+String.valueOf(prLevel));
	}

	@Override
	protected String getTrialUrl() {
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject resp) {
		// The reply is not inspected, so the runnable runs the same way whatever the server
		// returned.
		handler.post(runnable);
	}
}
