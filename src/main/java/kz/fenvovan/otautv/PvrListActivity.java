/*
 * Lists the user's ordered recordings and plays one when tapped. onCreate registers the activity
 * with the app object, then getPvrList fetches the orders asynchronously. Its callback builds an
 * adapter that draws each order with the orderer's name, the rental window and a channel image,
 * then switches between list, spinner and empty text through showProgress. Tapping a paid item
 * goes straight to playPvr; an unpaid one first sends a commit request and plays only if that
 * request returns a result. playPvr records statistics in the shared constants Bundle and hands
 * the stream to the player activity.
 */
package kz.fenvovan.otautv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Networking.Api.CommitOrderPvrRequest;
import kz.fenvovan.otautv.Networking.Api.OrderedPvrListRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Statistics.SendStatistics;
import kz.fenvovan.otautv.UI.Carousel.CoverImageView;
import kz.fenvovan.otautv.UI.Helpers.Size;

public class PvrListActivity extends Activity {

    Context context;
    ListView pvrList;
    View progressThingyView;
    TextView ordersNone;
    ArrayList<OrderPvrItem> pvrsList;
    ArrayAdapter<OrderPvrItem> pvrAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvr_list);

        context = this;
        // Registered so that OtauTV.showError can show alerts on this screen.
        OtauTV.getContext().setCurrentActivity(this);

        progressThingyView = findViewById(R.id.pvr_orders_progress);
        ordersNone = (TextView) findViewById(R.id.pvr_orders_none);

        // The empty-list text is 1.5 times the base text size, given in pixels.
        ordersNone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5f) );

        pvrList = (ListView) findViewById(R.id.pvr_list);

        pvrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Items are read through pvrAdapter, which exists only after the list request has
                // returned.
                if(pvrAdapter.getItem(position).isPaid){
                    playPvr(position);
                }else{
                    final int ind = position;
                    new CommitOrderPvrRequest(new Handler(), new ValuedRunnable<OrderPvrItem>() {
                        @Override
                        public void run() {
                            // A null result means the commit produced no order, and nothing plays.
                            if(getResult() != null){
                                playPvr(ind);
                            }
                        }
                    }, pvrAdapter.getItem(position).orderId, pvrAdapter.getItem(position).memberId).execute();
                }
            }
        });
        // pvrAdapter stays null until the request callback runs; showProgress(true, true) inside
        // getPvrList hides the list meanwhile.
        getPvrList();
    }

    void getPvrList(){
        // Spinner on; the list and the empty text are hidden while loading.
        showProgress(true, true);
        ValuedRunnable<ArrayList<OrderPvrItem>> vr = new ValuedRunnable<ArrayList<OrderPvrItem>>() {
            @Override
            public void run() {

                // getView reads rows from pvrsList by position; it is the same list that is handed
                // to the adapter.
                pvrsList = getResult();

                pvrAdapter = new ArrayAdapter<OrderPvrItem>(context, R.layout.fragment_order_pvr, pvrsList){

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each call inflates a new row and does not reuse convertView.
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.fragment_order_pvr, parent, false);

                        LinearLayout textArea = (LinearLayout) row.findViewById(R.id.order_pvr_text_area);
                        TextView title = (TextView) row.findViewById(R.id.order_pvr_title);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(OtauTV.getContext().getMetrics().getTextSize() * 2));
                        title.setText(pvrsList.get(position).titleStr);

                        // Finds the orderer among the user's members by id; memberName stays empty
                        // when no member matches.
                        String memberName = "";
                        for(int i = 0; i < OtauTV.getContext().getUser_2().getMembers().size(); i++){
                            if(OtauTV.getContext().getUser_2().getMembers().get(i).getId() == pvrsList.get(position).memberId){
                                memberName = OtauTV.getContext().getUser_2().getMembers().get(i).getName();
                                break;
                            }
                        }

                        // Both times are formatted as dd.MM.yyyy HH:mm:ss in the device locale,
                        // with a new formatter built for each row.
                        String startTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(pvrsList.get(position).startTime);
                        String endTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(pvrsList.get(position).expiryTime);

                        TextView detail = (TextView) row.findViewById(R.id.order_pvr_detail);
                        detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());
                        detail.setText(getResources().getString(R.string.pvr_orderer) + " " + memberName + " " + getResources().getString(R.string.pvr_rent_period) + " " + startTime + " - " + endTime);

                        CoverImageView img = (CoverImageView) row.findViewById(R.id.order_pvr_img);

                        URL imageURL = null;

                        // Prefers the image of the matching channel in cover storage. The order's
                        // own image file is used only when no channel id matches, and a malformed
                        // value there leaves imageURL null.
                        for(int i = 0; i < OtauTV.getContext().getStorage().getChannels().size(); i++){
                            if(OtauTV.getContext().getStorage().getChannels().get(i).getId() == pvrsList.get(position).channelId){
                                imageURL = OtauTV.getContext().getStorage().getChannels().get(i).getImageURL();
                                break;
                            }
                        }
                        if(imageURL == null){
                            try {
                                imageURL = new URL(pvrsList.get(position).srcImgFile);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }

                        // The image is a square whose side is the quarter proportional height. The
                        // text area takes that height and the rest of the screen width: if the
                        // quarter height is 270 and the screen is 1920 wide, the text area is 1650
                        // wide.
                        img.config(new Size(OtauTV.getContext().getMetrics().getProportionalHeight(.25f), OtauTV.getContext().getMetrics().getProportionalHeight(.25f)), imageURL);

                        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) textArea.getLayoutParams();
                        textParams.height = OtauTV.getContext().getMetrics().getProportionalHeight(.25f);
                        textParams.width = OtauTV.getContext().getMetrics().getScreenWidth() - OtauTV.getContext().getMetrics().getProportionalHeight(.25f);
                        textArea.setLayoutParams(textParams);

                        // Padding is 1% of the proportional height on the left, top and bottom,
                        // and 5% on the right.
                        textArea.setPadding(OtauTV.getContext().getMetrics().getProportionalHeight(.01f), OtauTV.getContext().getMetrics().getProportionalHeight(.01f), OtauTV.getContext().getMetrics().getProportionalHeight(.05f), OtauTV.getContext().getMetrics().getProportionalHeight(.01f));

                        return row;
                    }
                };

                pvrList.setAdapter(pvrAdapter);
                // Zero items show the empty text; otherwise only the list shows.
                if(pvrAdapter == null || pvrAdapter.getCount() <= 0){
                    showProgress(false, true);
                }else{
                    showProgress(false, false);
                }
            }
        };
        // The Handler is bound to the looper of the thread running onCreate, which is the UI
        // thread.
        new OrderedPvrListRequest(new Handler(), vr).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Besides the default back handling, the whole task is sent to the background.
        moveTaskToBack(true);
    }

    void playPvr(int position){
        // This is the app-wide shared Bundle, so the ch, prog, src, mediaType and networkType keys
        // put here stay there for any later reader.
        Bundle stats = OtauTV.getContext().getAppConstants();
        stats.putInt("ch", pvrAdapter.getItem(position).channelId);
        stats.putInt("prog", pvrAdapter.getItem(position).programId);
        stats.putString("src", pvrAdapter.getItem(position).srcAssetFile);
        stats.putInt("mediaType", 1);
        stats.putString("networkType", pvrAdapter.getItem(position).networkType);
        new SendStatistics(stats);

        // The stream source is set on the player manager before the player activity starts.
        NexPlayerManager.getInstance().setUrl(pvrAdapter.getItem(position).srcAssetFile, "acsm.ott.example:80", "DemoOperator");
        Intent show = new Intent();
        show.setClass(getApplicationContext(), NexPlayerTVActivity.class);
        startActivity(show);
    }

    /**
     * Show true gives the spinner only; show false with noOrders true gives the empty text only;
     * both false give the list only. Visibility is set at once and set again when each fade ends,
     * so the final state holds after the alpha animation.
     */
    public void showProgress(final boolean show, final boolean noOrders) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        pvrList.setVisibility(show || noOrders ? View.GONE : View.VISIBLE);
        pvrList.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pvrList.setVisibility(show || noOrders ? View.GONE : View.VISIBLE);
            }
        });

        progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressThingyView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressThingyView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        ordersNone.setVisibility(show ? View.GONE: noOrders ? View.VISIBLE: View.GONE);
        ordersNone.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ordersNone.setVisibility(show ? View.GONE: noOrders ? View.VISIBLE: View.GONE);
            }
        });
    }
}
