/*
 * Sends an addMember call carrying the pin, name, spending limit and parental level, then wraps
 * the returned JSON object in a Member and posts it to the caller's runnable through the handler.
 * Because there is no trial URL, a login failure does not retry, and the task ends cancelled.
 */
package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

import org.json.JSONObject;

public class AddMemberRequest extends ApiRequest<JSONObject> {
    ValuedRunnable<Member> runnable;
    String pin;
    String name;
    String spendingLimit;
    String prLevel;
    public AddMemberRequest(Handler handler, ValuedRunnable<Member> runnable
            , String pin
            , String name
            , String spendingLimit
            , String prLevel) {
        super(handler);
        this.runnable = runnable;
        this.spendingLimit = spendingLimit;
        this.pin = pin;
        this.name = name;
        this.prLevel = prLevel;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl(
                "addMember",
                "pin=" + pin,
                "name=" + name,
                "spendingLimit=" + spendingLimit,
                "prLevel=" + prLevel
        );
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    /**
     * Replaces the base behaviour, so an onSuccess runnable set on this request is never posted.
     */
    @Override
    protected void onPostExecute(JSONObject resp) {
        runnable.setResult(new Member(resp));
        handler.post(runnable);
    }
}
