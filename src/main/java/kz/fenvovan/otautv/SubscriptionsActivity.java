/*
 * Shows channel-pack subscriptions as an expandable list beside a detail pane that holds a
 * ChannelPackFragment for the selected pack. Loading is chained: a service-group request picks the
 * groups, one service request per kept group fills subscriptionsByGroup, and a Waiter is then
 * handed initAdapter to build the adapter and open the first pack. Subscribe and unsubscribe act
 * on whatever pack channelPack currently holds, update the adapter, re-request channels and
 * categories, and then flag the app context as changed. These callbacks share the activity's
 * fields, so loading must set channelPack and subscriptionsAdapter before either subscription
 * method runs.
 */
package kz.fenvovan.otautv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kz.fenvovan.otautv.Adapters.SubscriptionsAdapter;
import kz.fenvovan.otautv.Model.Subscription;
import kz.fenvovan.otautv.Networking.Api.ApiRequest;
import kz.fenvovan.otautv.Networking.Api.ChannelCategoryListRequest;
import kz.fenvovan.otautv.Networking.Api.ChannelListRequest;
import kz.fenvovan.otautv.Networking.Api.ServiceGroupListRequest;
import kz.fenvovan.otautv.Networking.Api.ServiceListRequest;
import kz.fenvovan.otautv.Networking.Api.SubscribeChannelPackRequest;
import kz.fenvovan.otautv.Networking.Api.UnsubscribeChannelPackRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Helpers.Waiter;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.InfoPages.ChannelPackFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionsActivity extends FragmentActivity {

    /**
     * Holds the activity itself so that anonymous callbacks can pass it on to fragments and
     * alerts.
     */
    Context context;
    ExpandableListView subscrList;
    /**
     * Each entry is an {id, name} pair of a kept service group, with the id stored as a decimal
     * string.
     */
    ArrayList<String[]> subscriptionGroupsList;
    ArrayList<ServiceListRequest> serviceRequests;
    /**
     * One non-empty list of packs per service group, in the order the service responses arrive
     * rather than the order of subscriptionGroupsList.
     */
    ArrayList<ArrayList<Subscription>> subscriptionsByGroup;
    /**
     * The pack shown in the detail pane; the button handler and both subscription methods read it.
     */
    ChannelPackFragment channelPack;
    SubscriptionsAdapter subscriptionsAdapter;
    FrameLayout subscrDetail;
    private View progressThingyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        context = this;
        OtauTV.getContext().setCurrentActivity(this);
        subscrList = (ExpandableListView) findViewById(R.id.subscriptions_list);
        RelativeLayout.LayoutParams subscrParams = (RelativeLayout.LayoutParams) subscrList.getLayoutParams();

        // The list takes 0.33 of the width as the metrics helper computes it, and the detail pane
        // takes 0.61.
        subscrParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.33f);
        subscrList.setLayoutParams(subscrParams);
        // The group indicator sits in the last 40 px of the list's width.
        subscrList.setIndicatorBounds(subscrParams.width - 40, subscrParams.width);
        subscrList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.v("!!!OnChildClick", subscriptionsByGroup.get(groupPosition).get(childPosition).getName());
                // Builds a detail fragment for the clicked pack with an empty list and the pack's
                // current subscribed flag; returning true marks the click as handled.
                channelPack = new ChannelPackFragment().newInstance(subscriptionsByGroup.get(groupPosition).get(childPosition),
                        new ArrayList<>(), subscriptionsByGroup.get(groupPosition).get(childPosition).isSubscribed(),
                        context);
                setFragment(channelPack);
                return true;
            }
        });
        // Groups are kept expanded at all times
        subscrList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                subscrList.expandGroup(groupPosition);
            }
        });
        subscrDetail = (FrameLayout) findViewById(R.id.subscription_detail);

        progressThingyView = findViewById(R.id.subs_progress);
        RelativeLayout.LayoutParams detailParams = (RelativeLayout.LayoutParams) subscrDetail.getLayoutParams();

        detailParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.61f);
        loadSubscriptions();
    }

    @Override
    protected void onResume(){
        super.onResume();
        reloadSubs();
    }

    @Override
    public void onBackPressed(){
        // After the default back handling, the whole task is sent to the background rather than
        // left in front.
        super.onBackPressed();
        this.moveTaskToBack(true);
    }

    /**
     * Shows the spinner, then runs the two-stage fetch; initAdapter reads subscriptionsByGroup, so
     * it must only run once the per-group service requests have filled it.
     */
    private void loadSubscriptions() {
        showProgress(true);
        Handler handler = new Handler();
        final ValuedRunnable initAdapter = new ValuedRunnable() {
            @Override
            public void run() {
                subscriptionsAdapter = new SubscriptionsAdapter(context,
                        R.layout.service_group_item, R.layout.service_item,
                        subscriptionsByGroup, subscriptionGroupsList);
                subscrList.setAdapter(subscriptionsAdapter);
                // The first pack of the first group opens in the detail pane; with no packs it
                // stays empty.
                if (!subscriptionsByGroup.isEmpty()) {
                    channelPack = new ChannelPackFragment().newInstance(subscriptionsByGroup.get(0).get(0), new ArrayList<>(), subscriptionsByGroup.get(0).get(0).isSubscribed(), context);
                    subscrList.expandGroup(0);
                    setFragment(channelPack);
                }
                showProgress(false);
            }
        };
        new ServiceGroupListRequest(handler, new ValuedRunnable() {
            @Override
            public void run() {
                // All three collections are recreated on each load, so a reload starts from empty
                // lists instead of appending.
                subscriptionGroupsList = new ArrayList<>();
                serviceRequests = new ArrayList<>();
                subscriptionsByGroup = new ArrayList<>();
                JSONArray arr = (JSONArray) getResult();
                int i;
                Handler h = new Handler();
                for (i = 0; i < arr.length(); i++) {
                    try {
                        JSONObject tmp = (JSONObject) arr.get(i);
                        // With an id of 1 this yields "1", which is the only id the next check
                        // accepts, so only that group gets a service request.
                        final String[] tmpRes = {String.valueOf(tmp.getInt("id")), tmp.getString("name")};
                        if (!subscriptionGroupsList.contains(tmpRes) && tmpRes[0].equals("1")) {
                            subscriptionGroupsList.add(tmpRes);
                            // Every service request shares the one Handler h, and each is given
                            // the group id as a string.
                            serviceRequests.add(new ServiceListRequest(h, new ValuedRunnable() {
                                @Override
                                public void run() {
                                    JSONArray arr = (JSONArray) getResult();
                                    ArrayList<Subscription> tmpSubscriptionList = new ArrayList<>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        try {
                                            JSONObject tmp = (JSONObject) arr.get(i);
                                            Log.v("!!!subscription", String.valueOf(tmp));
                                            tmpSubscriptionList.add(new Subscription(tmp));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A response with no parseable packs adds nothing, so a group
                                    // with no packs never appears in the list.
                                    boolean groupAdded = false;
                                    if (!tmpSubscriptionList.isEmpty()) {
                                        if (!subscriptionsByGroup.contains(tmpSubscriptionList)) {

                                            // Deduplicates by service group id, comparing first
                                            // elements: if a list whose first pack has the same
                                            // group id is already stored, the new list is dropped.
                                            for (int q = 0; q < subscriptionsByGroup.size(); q++) {
                                                if (subscriptionsByGroup.get(q).get(0).getServiceGroupId() ==
                                                        tmpSubscriptionList.get(0).getServiceGroupId()) {
                                                    groupAdded = true;
                                                    break;
                                                }
                                            }
                                            if (!groupAdded) {
                                                subscriptionsByGroup.add(tmpSubscriptionList);
                                            }
                                        }
                                    }
                                }
                            }, tmpRes[0]));
                        }

                    } catch (JSONException e) {
                        // A malformed group entry is logged and skipped, and the loop carries on
                        // with the next one.
                        e.printStackTrace();
                    }
                }
                // Requests start only after the loop, so every group is queued before any of them
                // is started and before the Waiter is given the array.
                for (i = 0; i < serviceRequests.size(); i++) {
                    serviceRequests.get(i).execute();
                }
                // The Waiter gets the same Handler as the service requests, along with initAdapter
                // and every queued request.
                Waiter w = new Waiter(h, initAdapter);
                w.execute(serviceRequests.toArray(new ApiRequest[serviceRequests.size()]));
            }
        }).execute();
    }

    private void reloadSubs(){
            // Reloads only when nothing has been stored yet, no group was stored, or the adapter
            // is missing or has no groups; a list that has loaded is kept as it is.
            if(subscriptionsByGroup == null || subscriptionsByGroup.size() == 0 || subscriptionsAdapter == null || subscriptionsAdapter.getGroupCount() == 0) {
                loadSubscriptions();
            }
    }



    /**
     * With show true, the list and detail pane are hidden and the spinner is shown; false does the
     * reverse. Visibility is set both at once and again when each fade ends.
     */
    public void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        subscrList.setVisibility(show ? View.GONE : View.VISIBLE);
        subscrList.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subscrList.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        subscrDetail.setVisibility(show ? View.GONE : View.VISIBLE);
        subscrDetail.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                subscrDetail.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressThingyView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.subscribe_button:
                // The alert is given the monthly price of the pack shown in channelPack, turned
                // into a string.
                Alerts.subscribeAlert((SubscriptionsActivity) context, String.valueOf(channelPack.getSubscription().getSubscriptionPerMonth()));
                break;
            case R.id.unsubscribe_button:
                Alerts.unsubscribeAlert((SubscriptionsActivity) context);
                break;

        }
    }

    /**
     * Replaces the detail pane's fragment and adds the change to the back stack, so each pack
     * selection becomes its own back-stack entry.
     */
    public void setFragment(ChannelPackFragment chPack) {
        getSupportFragmentManager().findFragmentById(R.id.subscription_detail);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.subscription_detail, chPack);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void unsubscribe() {
        // Sends an unsubscribe for the shown pack's id. Only a true result changes local state; on
        // false nothing is updated.
        ApiRequest<?> unsubr = new UnsubscribeChannelPackRequest(new Handler(), new ValuedRunnable<Boolean>() {
            @Override
            public void run() {
                if (getResult()) {
                    // Clears the flag on the fragment, then has the adapter update its copy of
                    // that pack so the list redraws with the new state.
                    channelPack.isSubscribed(false);
                    subscriptionsAdapter.changeData(channelPack.getSubscription());
                    subscriptionsAdapter.notifyDataSetChanged();
                    // Channel and category lists are requested again because the set of watchable
                    // channels depends on the subscriptions.
                    ApiRequest<?> clr = new ChannelListRequest(new Handler());
                    ApiRequest<?> ccr = new ChannelCategoryListRequest(new Handler());
                    clr.execute();
                    ccr.execute();
                    // The Waiter is given both requests, and its runnable marks the channel set
                    // and main set as changed on the app context so those screens can refresh.
                    Waiter w = new Waiter(new Handler(), new Runnable() {
                        @Override
                        public void run() {
                            OtauTV.getContext().setChannelsetChanged(true);
                            OtauTV.getContext().setMainsetChanged(true);
                        }
                    });
                    w.execute(clr, ccr);
                }
            }
        }, channelPack.getSubscription().getId());
        unsubr.execute();
    }

    public void subscribe() {
        // Mirrors unsubscribe for the shown pack's id; when the result is true, the fragment's
        // flag is set to that result, so it becomes true.
        ApiRequest<?> subr = new SubscribeChannelPackRequest(new Handler(), new ValuedRunnable<Boolean>() {
            @Override
            public void run() {
                if (getResult()) {
                    channelPack.isSubscribed(getResult());
                    subscriptionsAdapter.changeData(channelPack.getSubscription());
                    subscriptionsAdapter.notifyDataSetChanged();
                    ApiRequest<?> clr = new ChannelListRequest(new Handler());
                    ApiRequest<?> ccr = new ChannelCategoryListRequest(new Handler());
                    clr.execute();
                    ccr.execute();
                    Waiter w = new Waiter(new Handler(), new Runnable() {
                        @Override
                        public void run() {
                            OtauTV.getContext().setChannelsetChanged(true);
                            OtauTV.getContext().setMainsetChanged(true);
                        }
                    });
                    // As in unsubscribe, the changed flags are set by the Waiter's runnable, which
                    // is handed both the channel and the category request.
                    w.execute(clr, ccr);
                }
            }
        }, channelPack.getSubscription().getId());
        subr.execute();
    }
}
