/*
 * Waits in the background until a set of ApiRequest tasks have all finished, then reports on the
 * UI thread. If every collected error code is 0, the success runnable is posted to the handler;
 * otherwise the app-wide showError runnable is posted with result 4.
 */
package kz.fenvovan.otautv.Networking.Helpers;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import kz.fenvovan.otautv.Networking.Api.ApiRequest;
import kz.fenvovan.otautv.Networking.Api.ServiceListRequest;
import kz.fenvovan.otautv.OtauTV;

public class Waiter extends AsyncTask<ApiRequest, Void, ArrayList<Integer>> {

    Handler handler;
    Runnable onFailRunnable;
    Runnable runnable;

    ArrayList<ServiceListRequest> reqs;

    public Waiter(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    protected ArrayList<Integer> doInBackground(ApiRequest... params) {

        ArrayList<ApiRequest> threads = new ArrayList<>();
        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < params.length; i++) {
            threads.add(params[i]);
        }

        boolean ALL_DONE;
        // Polls every 50 ms, and a pass ends the loop only when every request reports FINISHED;
        // error codes of finished requests are added on each pass. With no requests, the first
        // pass ends the loop with an empty list, which counts as success.
        for (;;) {

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ALL_DONE = true;
            for(ApiRequest rq : threads) {
                if (rq.getStatus() != Status.FINISHED) {
                    ALL_DONE = false;
                } else {
                    result.add(rq.errorCode);
                }
            }

            if(ALL_DONE) {
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Integer> results) {
        super.onPostExecute(results);

        boolean failed = false;
        // Once a nonzero code is seen, failed stays true for the rest of the list.
        for (int i = 0; i < results.size(); i++) {
            if(failed || results.get(i) != 0) {
                failed = true;
            } else {
                failed = false;
            }
        }

        if(!failed) {
            handler.post(runnable);
        } else {
            ValuedRunnable<Integer> showErrorWait = OtauTV.getContext().showError;
            showErrorWait.setResult(4);

            handler.post(showErrorWait);
        }
    }
}
