package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

public class BalanceRequest extends ApiRequest<Double> {
    ValuedRunnable runnable;
    public BalanceRequest(Handler handler) {
        super(handler);
    }
    public BalanceRequest(Handler handler, ValuedRunnable runnable) {
        super(handler);
        this.runnable = runnable;
    }

    @Override
    protected String getDefaultUrl() {
        return ApiConnector.getUrl("getBalance");
    }

    @Override
    protected String getTrialUrl() {
        return null;
    }

    @Override
    protected void onPostExecute(Double resp) {
        // The balance is passed on as a string. runnable must have been supplied through the
        // two-argument constructor.
        runnable.setResult(String.valueOf(resp));
        handler.post(runnable);
    }
}
