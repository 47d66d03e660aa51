/*
 * Shows one subscription pack with its name, description, activation price and monthly tariff, the
 * subscribe or unsubscribe control that fits its state, and its channel list loaded in the
 * background. onCreateView reads the pack and its subscribed flag from the arguments, binds and
 * sizes every view from the app's screen metrics, calls isSubscribed to pick which controls are
 * visible, and then calls initChannelsList. That method shows the progress view and starts a
 * request; the request's callback stores the returned rows, attaches a new adapter and hides the
 * progress view again. isSubscribed and showProgress use the bound views, so neither can be called
 * before onCreateView has run.
 */
package kz.fenvovan.otautv.UI.InfoPages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.Adapters.ChannelListAdapter;
import kz.fenvovan.otautv.Model.Subscription;
import kz.fenvovan.otautv.Networking.Api.ChannelListByServiceIdRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;

/**
 * Fields are filled in onCreateView; until then every view field is null.
 */
public class ChannelPackFragment extends Fragment {
    TextView packName,  channelPackActivation, channelPackPricing, packDescr, channelPackSubscribedText;
    LinearLayout chanListArea,  buyChannelPackArea;
    Button subscribeButton, unsubscribeButton;
    ListView channelsList;
    Subscription sub;
    ChannelListAdapter chAdapter;
    /**
     * Channel rows for the adapter; first set by newInstance, then replaced by the loaded result.
     */
    ArrayList<String[]> chans;
    Context context;
    private View progressThingyView;
    /**
     * Copy of the "subscribed" argument, read once in onCreateView.
     */
    boolean subscribed;
    /**
     * This instance method builds a separate fragment and leaves this one unchanged. The pack and
     * its subscribed flag are kept in the arguments, so a fragment the system recreates has them
     * again in onCreateView.
     */
    public ChannelPackFragment newInstance(Subscription sub, ArrayList<String[]> chans, boolean subscribed, Context context) {
        ChannelPackFragment nf = new ChannelPackFragment();
        Bundle args = new Bundle();
        args.putSerializable("sub", sub);
        args.putBoolean("subscribed", subscribed);
        nf.setArguments(args);
        // The channel rows are set only on the field and are not put in the arguments.
        // onCreateView always reloads them, so a recreated fragment still gets a list once the
        // request returns.
        nf.chans = chans;
        return nf;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs the arguments that newInstance sets. A fragment made any other way has no
        // arguments and fails here.
        sub = (Subscription) getArguments().getSerializable("sub");
        subscribed = getArguments().getBoolean("subscribed");
        context = getActivity();
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.fragment_channel_pack, container, false);
        chanListArea = (LinearLayout) rootView.findViewById(R.id.chans_list_area);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chanListArea.getLayoutParams();
        // Area size is given as fractions of the screen (0.63 of width, 0.42 of height) through
        // the app's metrics helper, so the layout scales with the display.
        params.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.63f);
        params.height = OtauTV.getContext().getMetrics().getProportionalHeight(0.42f);
        chanListArea.setLayoutParams(params);
        progressThingyView=rootView.findViewById(R.id.chans_progress);
        packName = (TextView) rootView.findViewById(R.id.chpack_name);
        packName.setText(sub.getName());
        // Math.round on a double returns a long, so it is cast back to int. In COMPLEX_UNIT_PX
        // units a base text size of 20 gives 30 px, and the user's font scale is not applied.
        packName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        packDescr = (TextView) rootView.findViewById(R.id.chpack_descr);
        packDescr.setText(sub.getDescription());
        packDescr.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        params = (LinearLayout.LayoutParams) packDescr.getLayoutParams();
        params.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.6f);
        params.height = OtauTV.getContext().getMetrics().getProportionalHeight(0.15f);
        packDescr.setLayoutParams(params);
        channelsList = (ListView) rootView.findViewById(R.id.channels_list);
        params = (LinearLayout.LayoutParams) channelsList.getLayoutParams();
        params.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.6f);
        params.height = OtauTV.getContext().getMetrics().getProportionalHeight(0.4f);
        channelsList.setLayoutParams(params);
        buyChannelPackArea = (LinearLayout) rootView.findViewById(R.id.buy_chpack);
        channelPackActivation = (TextView) rootView.findViewById(R.id.chpack_activation);
        // Builds "label amount currency" with single spaces, taking both words from string
        // resources.
        channelPackActivation.setText(context.getResources().getString(R.string.activation_price) + " " + String.valueOf(sub.getActivation()) + " " + context.getResources().getString(R.string.tenge));
        channelPackActivation.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        channelPackPricing = (TextView) rootView.findViewById(R.id.chpack_pricing);
        channelPackPricing.setText(String.valueOf(context.getResources().getString(R.string.tarif) + " " + sub.getSubscriptionPerMonth() )+ " " + context.getResources().getString(R.string.tenge));
        channelPackPricing.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));

        subscribeButton = (Button) rootView.findViewById(R.id.subscribe_button);
        params = (LinearLayout.LayoutParams) subscribeButton.getLayoutParams();
        params.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.6f);
        // Button height is three times the base text size, so a base of 20 gives 60 px.
        params.height = Math.round(OtauTV.getContext().getMetrics().getTextSize() * 3);
        subscribeButton.setLayoutParams(params);

        unsubscribeButton = (Button) rootView.findViewById(R.id.unsubscribe_button);
        // Uses the same LayoutParams object as the subscribe button, so both buttons always share
        // one size.
        unsubscribeButton.setLayoutParams(params);
        channelPackSubscribedText = (TextView) rootView.findViewById(R.id.chpack_subscribed);
        channelPackSubscribedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
        // Runs after every view it toggles has been found, since it changes their visibility
        // directly.
        isSubscribed(subscribed);


        // Runs last because it needs channelsList and the progress view to be bound.
        initChannelsList();
        return rootView;
    }
    /**
     * Writes the flag into the pack first, then picks the controls. In both branches the
     * subscribed note is hidden and the buy area is shown. When subscribed, the activation price
     * and subscribe button are hidden, and unsubscribe appears only if the pack allows it. When
     * not subscribed, the price shows and subscribe appears only if allowed.
     */
    public void isSubscribed(boolean subscribed ){
        // Calls the setter only when the pack's own flag differs from the requested one.
        if(sub.isSubscribed()!=subscribed)sub.setSubscribed(subscribed);

        if(subscribed){

            channelPackSubscribedText.setVisibility(View.GONE);
            channelPackActivation.setVisibility(View.GONE);
            buyChannelPackArea.setVisibility(View.VISIBLE);
            subscribeButton.setVisibility(View.GONE);
            if(sub.unsubscriptionAllowed()) {
                unsubscribeButton.setVisibility(View.VISIBLE);
            } else {
                unsubscribeButton.setVisibility(View.GONE);
            }
        } else {
            channelPackSubscribedText.setVisibility(View.GONE);
            buyChannelPackArea.setVisibility(View.VISIBLE);
            channelPackActivation.setVisibility(View.VISIBLE);
            unsubscribeButton.setVisibility(View.GONE);

            if (sub.subscriptionAllowed()) {
                subscribeButton.setVisibility(View.VISIBLE);
            } else {
                subscribeButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Only stores the rows; the list on screen does not change until a new adapter is built from
     * them, as initChannelsList does.
     */
    public void setChannelList(ArrayList<String[]> chans){
        this.chans = chans;

        Log.v("!!!setChannelList","here");
    }
    public Subscription getSubscription(){
        return sub;
    }
    /**
     * Each call starts a fresh request and, when it returns, replaces the adapter.
     */
    void initChannelsList(){
        showProgress(true);
        ValuedRunnable<ArrayList<String[]>> uiTask = new ValuedRunnable<ArrayList<String[]>>() {
            @Override
            public void run(){
                // Skips the result if the fragment was detached while the request ran, because the
                // views and context it uses would no longer be valid.
                if (!isAdded()) return;
                setChannelList(this.getResult());
                chAdapter = new ChannelListAdapter(context,R.layout.channel_list_item, chans);
                channelsList.setAdapter(chAdapter);
                showProgress(false);
            }
        };
        // The Handler is created on the thread running onCreateView, which is the main thread, and
        // is passed to the request together with the callback.
        new ChannelListByServiceIdRequest(new Handler(), uiTask, sub.getId(),context).execute();
    }
    /**
     * Crossfades between the list and the progress view. Visibility is set at once and set again
     * when the fade ends. setListener replaces the animator's earlier listener, so when calls
     * overlap, the last call decides the final state. getResources needs the fragment to be
     * attached.
     */
    public void showProgress(final boolean show) {

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        channelsList.setVisibility(show ? View.GONE : View.VISIBLE);
        channelsList.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        channelsList.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });
        progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressThingyView.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
