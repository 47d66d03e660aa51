package kz.fenvovan.otautv.Networking.Api;

import android.os.Handler;

import kz.fenvovan.otautv.Networking.Helpers.ApiConnector;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;

public class BalanceRequest extends ApiRequest<Number> {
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
    protected void onPostExecute(Number resp) {
        // The balance is passed on as a decimal string, 5000 as "5000.0". runnable must have been
        // supplied through the two-argument constructor.
        runnable.setResult(String.valueOf(resp.doubleValue()));
        handler.post(runnable);
    }
}
