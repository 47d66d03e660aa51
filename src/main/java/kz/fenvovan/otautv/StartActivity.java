package kz.fenvovan.otautv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanlaza.app.nexplayertv.NexPlayerManager;

import java.util.ArrayList;

import kz.fenvovan.otautv.Fileworks.ClearUnusedFiles;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Networking.Api.ApiRequest;
import kz.fenvovan.otautv.Networking.Api.ChannelCategoryListRequest;
import kz.fenvovan.otautv.Networking.Api.ChannelListRequest;
import kz.fenvovan.otautv.Networking.Api.HouseholdRequest;
import kz.fenvovan.otautv.Networking.Api.MemberListRequest;
import kz.fenvovan.otautv.Networking.Api.SvodCategoryListRequest;
import kz.fenvovan.otautv.Networking.Api.SvodListRequest;
import kz.fenvovan.otautv.Networking.Api.VodCategoryListRequest;
import kz.fenvovan.otautv.Networking.Api.VodListRequest;
import kz.fenvovan.otautv.Networking.DRM.GetUniqueID;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Helpers.Waiter;
import kz.fenvovan.otautv.Networking.Statistics.SendTrackerInBg;
import kz.fenvovan.otautv.UI.About.ChangeLangFragment;

/**
 * Launcher: loads the channels, VODs, SVODs and their categories (and, for a logged-in user, the
 * household and the members), then opens MainActivity. Every start is a new instance, because it
 * finishes once the home screen is open.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChangeLangFragment.applyLang(this);
        setContentView(R.layout.activity_start);
        OtauTV.getContext().setCurrentActivity(this);

        makeRequest();

        new ClearUnusedFiles(this).execute();
        NexPlayerManager.getInstance().registerUniqueIDEvent(new GetUniqueID());
        new SendTrackerInBg(OtauTV.getContext().getTracker());
    }

    /**
     * Runs all the loads and waits for them with one Waiter. A failure shows the error alert,
     * whose OK calls this again. The requests are executed before the Waiter: they share the
     * serial AsyncTask executor, and the Waiter keeps it busy until they have finished.
     */
    public void makeRequest() {
        Handler handler = new Handler();

        ArrayList<ApiRequest<?>> requests = new ArrayList<>();
        requests.add(new ChannelListRequest(handler));
        requests.add(new ChannelCategoryListRequest(handler));
        requests.add(new VodListRequest(handler));
        requests.add(new SvodListRequest(handler));
        requests.add(new VodCategoryListRequest(handler));
        requests.add(new SvodCategoryListRequest(handler));

        if (OtauTV.getContext().getUser_2().isLoggedIn()) {
            requests.add(new HouseholdRequest(handler));
            requests.add(new MemberListRequest(handler,
                    new ValuedRunnable<ArrayList<Member>>() {
                        @Override
                        public void run() {
                            OtauTV.getContext().getUser_2().setMembers(getResult());
                        }
                    }));
        }

        for (ApiRequest<?> request : requests) {
            request.execute();
        }

        new Waiter(handler, new Runnable() {
            @Override
            public void run() {
                OtauTV.getContext().getStorage().dropVods();
                OtauTV.getContext().setDatasetChanged(true);

                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        }).execute(requests.toArray(new ApiRequest[requests.size()]));
    }
}
