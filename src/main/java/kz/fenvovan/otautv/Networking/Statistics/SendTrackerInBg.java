/*
 * Sends one app-view hit on the given Analytics tracker off the main thread; the task starts as
 * soon as it is constructed and yields 0 on success or -1 if sending threw.
 */
package kz.fenvovan.otautv.Networking.Statistics;

import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SendTrackerInBg extends AsyncTask<Tracker, Void, Integer> {

    public SendTrackerInBg(Tracker tracker) {
        execute(tracker);
    }

    @Override
    protected Integer doInBackground(Tracker... params) {
        try {
            params[0].send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
}
