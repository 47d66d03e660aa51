/*
 * Shows one TV channel's page: a schedule list on the left, the channel logo, a play button and a
 * VK share icon on the right, and it starts live or recorded playback. The launching intent
 * supplies a serialized Cover, and its stream URL drives live play; the same URL with its playlist
 * action swapped gives the recording base. A ChannelInfoRequest delivers the programme list to
 * updateProgList through updateCallback, which fills the static prog and marks currentProg. Clicks
 * on the play button or a schedule row lead either to alerts, to PIN prompts, or to playPvr, and
 * these report statistics before opening the player activity. Sharing to VK goes through
 * onVkClick, the SDK listener and vkShare, which use the share flag between them.
 */
package kz.fenvovan.otautv.UI.InfoPages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kz.fenvovan.otautv.Model.Cover.ChannelCover;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Model.Program;
import kz.fenvovan.otautv.Networking.Api.ChannelInfoRequest;
import kz.fenvovan.otautv.Networking.Api.CommitOrderPvrRequest;
import kz.fenvovan.otautv.Networking.Api.OrderPvrRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Statistics.SendStatistics;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.Carousel.CoverImageView;
import kz.fenvovan.otautv.UI.Helpers.Size;

public class ChannelInfo extends FragmentActivity {

    ListView programme;

    /**
     * Static, so it is shared by every instance and outlives this activity; it holds the last list
     * passed to updateProgList and is read by the play button to find the current programme's id.
     */
    public static ArrayList<Program> prog;
    Cover cover;

    String basicUrl = "https://ott.tvservice.example:9898/Subscriber/services/jsonRequest?action=getProgramList";
    final String type = "channels";

    public int globalPos;
    Handler mHandler;

    String PVRBasicUrl;
    /**
     * Index into prog of the programme airing now, or null when none matched; the adapter
     * colouring, the list scroll position, the statistics and shareMsg all read it.
     */
    Integer currentProg = null;
    /**
     * Run with the parsed programme list once a ChannelInfoRequest finishes, and hands that list
     * to updateProgList.
     */
    private ValuedRunnable updateCallback = new ValuedRunnable<ArrayList<Program>>() {

        @Override
        public void run() {
            updateProgList(getResult());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_info);
        OtauTV.getContext().setCurrentActivity(this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Splits the screen width 70/30 after integer division, e.g. 1366 px gives 136*7=952 for
        // the schedule and 136*3=408 for the right column, leaving 6 px unused.
        int progWidth = width / 10 * 7;
        int leftColumnWidth = width / 10 * 3;

        ListView chanProgView = (ListView) findViewById(R.id.programme);
        LinearLayout rightColumn = (LinearLayout) findViewById(R.id.right_column);

        LinearLayout.LayoutParams chanProgViewParams = new LinearLayout.LayoutParams(progWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        chanProgView.setLayoutParams(chanProgViewParams);

        RelativeLayout.LayoutParams rightColumnParams = new RelativeLayout.LayoutParams(leftColumnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightColumnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightColumn.setLayoutParams(rightColumnParams);

        mHandler = new Handler();

        final CoverImageView img = (CoverImageView) findViewById(R.id.channel_logo);
        Intent intent = getIntent();
        // The launching intent must carry a serializable Cover under "cover"; without extras this
        // throws, and the click handlers later cast it to ChannelCover, so it has to be that
        // subtype.
        cover = (Cover) intent.getExtras().getSerializable("cover");
        final String url = cover.getStreamURL();
        // Recording playlist base: the live URL with its playlist action replaced; if the live URL
        // lacks that text it is used unchanged.
        PVRBasicUrl = url.replace("GetLivePlayList", "GetNPVRPlayList");

        ImageView play_button = (ImageView) findViewById(R.id.play_button);

        RelativeLayout.LayoutParams playButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Button geometry scales with screen height, e.g. 1080 px gives a 180 px square, 270 px
        // above the bottom and 54 px from the right edge.
        playButtonParams.bottomMargin = height / 4;
        playButtonParams.rightMargin = height / 20;
        playButtonParams.width = height / 6;
        playButtonParams.height = height / 6;
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        playButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        play_button.setLayoutParams(playButtonParams);

        play_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The outer test already requires a logged-in user, so an unsubscribed channel
                // with a logged-in user gets the not-subscribed alert; every other case falls
                // through to live playback.
                if (!((ChannelCover) cover).isSubscribed && OtauTV.getContext().getUser_2().isLoggedIn()) {

                    if (OtauTV.getContext().getUser_2().isLoggedIn()) {
                        Alerts.accountRedirectAlert(activity, getResources().getString(R.string.channel_not_subscribed), OtauTV.getContext().getUser_2().isLoggedIn());
                    } else {
                        Alerts.accountRedirectAlert(activity, getResources().getString(R.string.not_logged_in_message), OtauTV.getContext().getUser_2().isLoggedIn());
                    }
                } else {
                    final String newUrl = url;

                    // Statistics use mediaType 0 for live play, unlike the 1 sent by playPvr.
                    Bundle stats = OtauTV.getContext().getAppConstants();
                    stats.putString("src", newUrl);
                    stats.putString("networkType", cover.getNetworkType());
                    stats.putInt("mediaType", 0);
                    stats.putInt("ch", cover.getId());
                    // When no list has arrived yet or no programme is airing, reading prog or
                    // unboxing currentProg throws, and the programme id is reported as 0.
                    try {
                        stats.putInt("prog", prog.get(currentProg).id);
                    } catch (Exception e) {
                        stats.putInt("prog", 0);
                    }
                    new SendStatistics(stats);

                    NexPlayerManager.getInstance().setUrl(newUrl, "acsm.ott.tvservice.example:80", "TvOperator");
                    startActivity(new Intent().setClass(getApplicationContext(), NexPlayerTVActivity.class));
                }
            }
        });

        // The logo is drawn as a square one quarter of the proportional width on each side.
        img.config(new Size(OtauTV.getContext().getMetrics().getProportionalWidth(0.25f), OtauTV.getContext().getMetrics().getProportionalWidth(0.25f)), cover.getImageURL());

        ImageView vkIcon = (ImageView) findViewById(R.id.vk_button);
        RelativeLayout.LayoutParams socNetParams = (RelativeLayout.LayoutParams) vkIcon.getLayoutParams();
        // The VK icon is a square 14% of the proportional height, keeping the margins and rules
        // set in the layout.
        socNetParams.width = OtauTV.getContext().getMetrics().getProportionalHeight(0.14f);
        socNetParams.height = OtauTV.getContext().getMetrics().getProportionalHeight(0.14f);
        vkIcon.setLayoutParams(socNetParams);

        // Both this call and onResume start a request, so a fresh launch fetches the schedule
        // twice, and the later reply replaces the list.
        new ChannelInfoRequest(new Handler(), updateCallback, String.valueOf(cover.getId())).execute();

        mHandler = new Handler();
        // Each callback logs at once and again through mHandler; a captcha error also shows the
        // SDK's captcha dialog.
        listener = new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                new VKCaptchaDialog(captchaError).show();

                final String ce = String.valueOf(captchaError);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("!!!VK capcha error", ce);
                    }
                });
                Log.v("!!!VK capcha error", String.valueOf(captchaError));
            }

            @Override
            public void onTokenExpired(final VKAccessToken expiredToken) {
                final String et = String.valueOf(expiredToken != null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("!!!VK token expired", String.valueOf(et));
                    }
                });
                Log.v("!!!VK token expired", String.valueOf(expiredToken != null));
            }

            @Override
            public void onAccessDenied(final VKError authorizationError) {
                final String ae = String.valueOf(authorizationError);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("!!!VK access denied", String.valueOf(ae));
                    }
                });
                Log.v("!!!VK access denied", String.valueOf(authorizationError));
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {
                super.onReceiveNewToken(newToken);
                Log.v("!!!VK onReceiveNewToken", String.valueOf(newToken != null));
                // A pending share set by onVkClick is completed as soon as authorization yields a
                // token.
                if (share)
                    vkShare();
            }

            @Override
            public void onAcceptUserToken(VKAccessToken token) {
                super.onAcceptUserToken(token);
                final String t = String.valueOf(token != null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("!!!VK onAcceptUserToken", String.valueOf(t));
                    }
                });
                Log.v("!!!VK onAcceptUserToken", String.valueOf(token != null));
            }

            @Override
            public void onRenewAccessToken(VKAccessToken token) {
                super.onRenewAccessToken(token);
                final String t = String.valueOf(token != null);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("!!!VK onRenewAccessToken", String.valueOf(t));
                    }
                });
                Log.v("!!!VK onRenewAccessToken", String.valueOf(token != null));
            }
        };
        // The helper must see this activity's lifecycle; onResume, onDestroy and onActivityResult
        // forward to it, and the last one is how an authorization result returns to the SDK.
        VKUIHelper.onCreate(this);
        Log.v("!!!vk token at start", String.valueOf(VKSdk.getAccessToken() != null));
        Log.v("!!!VK token prefs", String.valueOf(VKAccessToken.tokenFromSharedPreferences(this, "VK_ACCESS_TOKEN") != null));
        VKSdk.initialize(listener, getResources().getString(R.string.vk_app_id));
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ChannelInfoRequest(new Handler(), updateCallback, String.valueOf(cover.getId())).execute();
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Converts an "H:M:S" string to seconds, e.g. "01:02:03" gives 3600+120+3=3723; fewer than
     * three fields throw ArrayIndexOutOfBoundsException and non-digits throw
     * NumberFormatException.
     */
    public Integer getSec(String date) {
        String[] split = date.split(":");
        Integer sec = 0;
        sec += Integer.parseInt(split[0]) * 3600;
        sec += Integer.parseInt(split[1]) * 60;
        sec += Integer.parseInt(split[2]);
        return sec;

    }

    /**
     * Field reference to this activity so that anonymous listeners can pass it to Alerts and
     * Toast.
     */
    Activity activity = this;

    /**
     * Rebuilds the schedule view from the given list: it stores the list, finds the airing
     * programme, binds click handling and a styled adapter, then scrolls near the current row.
     */
    public void updateProgList(final ArrayList<Program> prog) {
        ChannelInfo.prog = prog;
        programme = (ListView) findViewById(R.id.programme);

        ArrayList<String[]> readyProg = new ArrayList<String[]>();
        // Reset before the scan so a refresh where nothing airs leaves no stale highlight.
        currentProg = null;

        for (int i = 0; i < prog.size(); i++) {
            String item[] = {prog.get(i).name, prog.get(i).time};
            readyProg.add(item);
            Calendar cal = Calendar.getInstance();
            Date currentLocalTime = cal.getTime();
            DateFormat date = new SimpleDateFormat("HH:mm:ss");
            date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());

            // Only the first programme whose raw start and end times, in epoch milliseconds,
            // strictly enclose now is taken; a programme starting exactly at this millisecond is
            // not matched.
            if (currentProg == null && cal.getTimeInMillis() > prog.get(i).rawStartTime && cal.getTimeInMillis() < prog.get(i).rawEndTime)
                currentProg = i;
        }

        programme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Program p = prog.get(position);
                String newUrl = "";

                // Recording URL spanning the programme, with curPos equal to startTime so playback
                // begins at the programme's start.
                newUrl = PVRBasicUrl + "&startTime=" + p.startTime + "&endTime=" + p.endTime + "&curPos=" + p.startTime;
                // Subscribed channels go through a PIN prompt: mode 0 with the recording URL when
                // the programme has begun and the user is logged in, otherwise mode 1 with no URL.
                if (((ChannelCover) cover).isSubscribed) {
                    if (p.rawStartTime < System.currentTimeMillis() && OtauTV.getContext().getUser_2().isLoggedIn()) {
                        Alerts.askPin(activity, 0, p, newUrl);
                    } else {
                        Alerts.askPin(activity, 1, p, null);
                    }
                } else {
                    // On an unsubscribed channel, a programme that has begun is played directly
                    // only when no user is logged in; otherwise an alert picks its message by
                    // login state.
                    if (p.rawStartTime < System.currentTimeMillis() && !OtauTV.getContext().getUser_2().isLoggedIn()) {
                        playPvr(p, newUrl, null);
                    } else {
                        if (OtauTV.getContext().getUser_2().isLoggedIn()) {
                            Alerts.accountRedirectAlert(activity, getResources().getString(R.string.channel_not_subscribed), OtauTV.getContext().getUser_2().isLoggedIn());
                        } else {
                            Alerts.accountRedirectAlert(activity, getResources().getString(R.string.not_logged_in_message), OtauTV.getContext().getUser_2().isLoggedIn());
                        }
                    }
                }
            }
        });
        ArrayAdapter adapter = new ArrayAdapter<String[]>(this, R.layout.prog_item, readyProg) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows scale from the app's base text size, e.g. 20 px gives 30 px text and 80 px
                // row height.
                int txtSize = OtauTV.getContext().getMetrics().getTextSize();
                // Recycled row views are reused; because styling below is set only when
                // currentProg is known, a recycled row keeps its earlier colours and weight
                // otherwise.
                if (null == convertView) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.prog_item, null);
                }
                TextView prog_name = (TextView) convertView.findViewById(R.id.prog_name);
                TextView prog_time = (TextView) convertView.findViewById(R.id.prog_time);

                prog_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize * 1.5f);
                prog_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize * 1.5f);

                // The airing programme is bold white, earlier ones plain white and later ones
                // grey.
                if (currentProg != null) {
                    if (position == currentProg) {
                        prog_name.setTextColor(Color.WHITE);
                        prog_name.setTypeface(null, Typeface.BOLD);
                        prog_time.setTextColor(Color.WHITE);
                        prog_time.setTypeface(null, Typeface.BOLD);
                    } else if (position < currentProg) {
                        prog_name.setTextColor(Color.WHITE);
                        prog_name.setTypeface(null, Typeface.NORMAL);
                        prog_time.setTextColor(Color.WHITE);
                        prog_time.setTypeface(null, Typeface.NORMAL);
                    } else {
                        prog_name.setTextColor(Color.GRAY);
                        prog_name.setTypeface(null, Typeface.NORMAL);
                        prog_time.setTextColor(Color.GRAY);
                        prog_time.setTypeface(null, Typeface.NORMAL);
                    }
                }

                try {
                    prog_name.setText(getItem(position)[0]);
                    prog_time.setText(getItem(position)[1]);
                } catch (NullPointerException ex) {
                    // missing item is left blank
                }

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, txtSize * 4);
                convertView.setLayoutParams(params);
                return convertView;
            }
        };
        programme.setAdapter(adapter);

        // Scrolls so up to two earlier programmes stay visible above the current one, e.g. index 5
        // selects row 3, while indexes 0 to 2 are used as they are.
        if (currentProg != null) {
            int p = currentProg;
            if (p > 2) {
                p -= 2;
            }
            programme.setSelection(p);
            programme.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity, and the task is then sent behind other apps
        // rather than showing the previous screen.
        super.onBackPressed();
        moveTaskToBack(true);
    }

    /**
     * Either p with newUrl, or item, must be given: each value comes from p or newUrl when
     * non-null and from item otherwise, so a null item then throws.
     */
    public void playPvr(@Nullable Program p, @Nullable String newUrl, @Nullable OrderPvrItem item) {
        Bundle stats = OtauTV.getContext().getAppConstants();
        stats.putInt("ch", p != null ? p.channelId : item.channelId);
        stats.putInt("prog", p != null ? p.id : item.programId);
        stats.putString("src", newUrl != null ? newUrl : item.srcAssetFile);
        // mediaType 1 marks recorded playback in the statistics.
        stats.putInt("mediaType", 1);
        stats.putString("networkType", cover.getNetworkType());
        new SendStatistics(stats);

        // The player singleton must have its URL set before NexPlayerTVActivity starts, since the
        // activity is launched without the URL.
        NexPlayerManager.getInstance().setUrl((newUrl == null ? item.srcAssetFile : newUrl), "acsm.ott.tvservice.example:80", "TvOperator");
        startActivity(new Intent().setClass(getApplicationContext(), NexPlayerTVActivity.class));
    }

    /**
     * Two steps: OrderPvrRequest places the order, and a null result stops there; with playNow the
     * order is then committed by its order and member id and played from the returned item,
     * otherwise a toast confirms it.
     */
    public void orderPvr(final int programId, final int memberId, final String serviceBkey, final boolean playNow) {

        final ValuedRunnable<OrderPvrItem> c = new ValuedRunnable<OrderPvrItem>() {
            @Override
            public void run() {
                if (this.getResult() != null) {
                    if(playNow) {
                        ValuedRunnable r2 = new ValuedRunnable<OrderPvrItem>() {
                            @Override
                            public void run() {
                                if (getResult() != null)
                                    playPvr(null, null, this.getResult());
                            }
                        };

                        // new Handler() binds to the calling thread's looper, so these callbacks
                        // run on the thread that called orderPvr.
                        new CommitOrderPvrRequest(new Handler(), r2, this.getResult().orderId, this.getResult().memberId).execute();
                    } else {
                        Toast.makeText(ChannelInfo.this.activity, R.string.pvr_ordered, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        new OrderPvrRequest(new Handler(), c, programId, memberId, serviceBkey).execute();
    }

    /**
     * Set in onCreate; onVkClick passes it to the SDK again.
     */
    VKSdkListener listener;
    /**
     * True from a share click until vkShare runs, so only a token gained for a share request opens
     * the share dialog.
     */
    boolean share = false;

    public void onVkClick(View v) {
        VKSdk.initialize(listener, getResources().getString(R.string.vk_app_id));
        share = true;
        Log.v("!!!vk token", String.valueOf(VKAccessToken.tokenFromSharedPreferences(this, "VK_ACCESS_TOKEN") != null));
        // The checks short-circuit, so wakeUpSession is attempted only when a token exists and the
        // SDK reports a login; any failure leads to authorization, and sharing then waits for
        // onReceiveNewToken.
        if (VKSdk.getAccessToken() == null ||
                !VKSdk.isLoggedIn() ||
                !VKSdk.wakeUpSession()) {
            try {
                VKSdk.authorize("wall", "photos");
                Log.v("!!!vk", "login first try ok");
                Log.v("!!!vk token", String.valueOf(VKSdk.getAccessToken() != null));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("!!!vk", "login first try not ok");
                // If the first authorize call throws, the overload taking a scope array and two
                // boolean flags is tried; a second failure is only logged and nothing is shared.
                try {
                    String[] scope = {"wall", "photos"};
                    VKSdk.authorize(scope, true, true);
                    Log.v("!!!vk token", String.valueOf(VKSdk.getAccessToken() != null));
                    Log.v("!!!vk", "login second try try ok");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.v("!!!vk", "login second try try not ok");
                }
            }
        } else {
            vkShare();
        }
    }

    public void vkShare() {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        final VKImageParameters vkImageParameters = new VKImageParameters();

        // The dialog posts the message from shareMsg with a link built from two string resources;
        // completion and cancellation are only logged.
        final VKShareDialog vkShareDialog= new VKShareDialog()
                        .setText(shareMsg())
                        .setAttachmentLink(getResources().getString(R.string.app_name), getResources().getString(R.string.www_galam))
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        Log.v("!!!vk posted", String.valueOf(postId));
                    }

                    @Override
                    public void onVkShareCancel() {
                         Log.v("!!!vk token", "vk post cancel");
                    }
                });
        vkShareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
        // Cleared once the dialog is shown so later token events do not open it again.
        share = false;
    }

    public final String shareMsg() {

        String msg;

        // Each guard makes sure the adapter holds a row at currentProg before it is read, e.g. a
        // channel name and current title give "<i_watch> Name: Title <through_galam>", and the
        // title is left out when any guard fails.
        if (programme != null && programme.getAdapter() != null && currentProg != null && programme.getAdapter().getCount() > 0 && programme.getAdapter().getCount() > currentProg && programme.getAdapter().getItem(currentProg) != null) {
            msg = getResources().getString(R.string.i_watch) + " " + cover.getName() + ": " + ((String[]) programme.getAdapter().getItem(currentProg))[0] + " "
                    + getResources().getString(R.string.through_galam);
        } else {
            msg = getResources().getString(R.string.i_watch) + " " + cover.getName() + " " + getResources().getString(R.string.through_galam);
        }

        return msg;
    }
}
