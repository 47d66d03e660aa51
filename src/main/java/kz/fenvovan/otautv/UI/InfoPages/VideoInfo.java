/*
 * Shows a detail screen for one video item, which arrives in the launching intent as a serialized
 * Cover. onCreate sizes the layout from screen metrics and starts requests for the item info, the
 * user's rental tickets and, for series-type covers, an episode list; each request reports back
 * through a ValuedRunnable callback. updateVodInfo is the central step: it reads the free flag,
 * the price matrix and the ticket list to decide whether to show the purchase controls, nothing,
 * or the play and share buttons. Buying checks the chosen member's parental-control level, then
 * chains an order request into a commit request. Sharing goes through the VK SDK, and the share
 * flag carries a pending share across an authorization round trip.
 */
package kz.fenvovan.otautv.UI.InfoPages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import kz.fenvovan.otautv.Adapters.EpisodesPagerAdapter;
import kz.fenvovan.otautv.Adapters.VodPricingAdapter;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Model.VodTicket;
import kz.fenvovan.otautv.Networking.Api.CommitOrderVodRequest;
import kz.fenvovan.otautv.Networking.Api.EpisodesRequest;
import kz.fenvovan.otautv.Networking.Api.OrderVodRequest;
import kz.fenvovan.otautv.Networking.Api.VodInfoRequest;
import kz.fenvovan.otautv.Networking.Api.VodTicketListRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.Networking.Statistics.SendStatistics;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity;
import kz.fenvovan.otautv.UI.Carousel.CoverImageView;
import kz.fenvovan.otautv.UI.Helpers.Metrics;
import kz.fenvovan.otautv.UI.Helpers.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo extends FragmentActivity {
	/**
	 * Read once in onCreate for the cover extra; onButtonClick later overwrites this field with
	 * the login intent.
	 */
	Intent intent;

	/**
	 * Assigned only inside getEps, which builds it only for covers whose class name contains
	 * "Svod"; for other covers it stays null.
	 */
	public EpisodesPagerAdapter epsAdapter;
    public Context context;


    public ViewPager epsPager;
    public int width;
    public int height;
    public String url;
    /**
     * Stays false until updateVodInfo reads the "free" info field; a free item goes straight to
     * the play-button branch.
     */
    boolean free=false;

    Handler mHandler;
    CoverImageView iconView;

    LinearLayout buyField;
    RelativeLayout buttonsField;
    Spinner vodPricing;
    ImageView vkButton;
    ImageView play_button;
    TextView rentTill;
    static JSONArray genres;
    static String name;
    static String desc;
    static String country;
    static int year;
    /**
     * Copy of the cover id, used for the ticket lookups, the episodes request and the order
     * request.
     */
    int vodId;
    int textSize;
    /**
     * Parental-control level of the item, parsed in updateVodInfo and compared against a member's
     * level in checkAndBuy.
     */
    int prControl;
    Cover cover;
    /**
     * Each entry holds three ints: {price id, price, rental period}. The spinner's selected
     * position indexes this list, and element 0 is sent as the price id when ordering.
     */
    public ArrayList<Integer[]> vodPrices;
    /**
     * Each entry is {vod id, rent end time in epoch milliseconds}. The list is created only for a
     * logged-in user, so it is null otherwise, and checkIsOrdered treats null as nothing ordered.
     */
    ArrayList<Long[]> orderedVodIds;
	
	/**
	 * The default is replaced in onCreate by the cover's own type.
	 */
	int type = 3;
    String vodUrl = "";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_info);
	    OtauTV.getContext().setCurrentActivity(VideoInfo.this);
        if (OtauTV.getContext().getUser_2().isLoggedIn()) {
            // The list is filled asynchronously. Until the callback appends the result, it is
            // empty and checkIsOrdered reports false for every id.
            orderedVodIds = new ArrayList<>();

            Handler h = new Handler();
            VodTicketListRequest vtlr = new VodTicketListRequest(h, new ValuedRunnable<ArrayList<Long[]>>() {
                @Override
                public void run() {
                    // Appends to the list rather than replacing it, so the list object that
                    // updateVodInfo and checkAndBuy hold stays the same.
                    orderedVodIds.addAll(this.getResult());
                }

            });
            vtlr.execute();
        }


        rentTill = (TextView) findViewById(R.id.rent_till);
        rentTill.setTextSize(TypedValue.COMPLEX_UNIT_PX, OtauTV.getContext().getMetrics().getTextSize());

        buyField = (LinearLayout) findViewById(R.id.vod_pricing_matrix);
        Button buyButton = (Button) findViewById(R.id.vod_buy_button);
        // The buy button text is 1.5 times the base text size, rounded to whole pixels; a base of
        // 21 px gives 31.5, which rounds to 32.
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.round(OtauTV.getContext().getMetrics().getTextSize() * 1.5));
	    Metrics metrics = OtauTV.getContext().getMetrics();
		width = metrics.getScreenWidth();
		height = metrics.getScreenHeight();

        // The integer division runs first. A width of 1920 gives 192 * 7 = 1344 px for the text
        // column and 192 * 3 = 576 px for the right column; any remainder below 10 px is dropped
        // from both.
        int progWidth = width / 10 * 7;
        int leftColumnWidth = width / 10 * 3;

		context = getApplicationContext();
		intent = getIntent();

        // The intent must carry a Serializable Cover under "cover". Every later step dereferences
        // cover without a null check.
        cover = (Cover) intent.getExtras().getSerializable("cover");

        final int  assetId = cover.getId();

        vodId = cover.getId();
        url = cover.getStreamURL();
        type = cover.getType();

        final String networkType = cover.getNetworkType();


        // getEps reads the visibility of buyField and rentTill, so both must be looked up before
        // this call. At this point they still have the layout's initial visibility, because
        // updateVodInfo has not run yet.
        getEps(assetId, networkType);

        LinearLayout vodTextView = (LinearLayout) findViewById(R.id.vod_text);
        LinearLayout rightColumn = (LinearLayout) findViewById(R.id.vod_right_column);

        // The text column is 80% of the screen height, so a height of 1080 gives 864 px.
        RelativeLayout.LayoutParams vodViewParams = new RelativeLayout.LayoutParams(progWidth, (int) (height * .8f));
        vodTextView.setLayoutParams(vodViewParams);
        RelativeLayout.LayoutParams rightColumnParams = new RelativeLayout.LayoutParams(leftColumnWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightColumnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightColumn.setLayoutParams(rightColumnParams);

        mHandler = new Handler();
        iconView = (CoverImageView) findViewById(R.id.channel_logo);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);

        LinearLayout buttonsWrapper = (LinearLayout) findViewById(R.id.buttons_wrapper);
        RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) buttonsWrapper.getLayoutParams();
        wrapperParams.width = leftColumnWidth;
        // On a 1080 px screen the wrapper is 180 px high and sits 270 px above the bottom of its
        // parent.
        wrapperParams.height = height / 6;
        wrapperParams.bottomMargin = height / 4;
        buttonsWrapper.setLayoutParams(wrapperParams);

        buttonsField = (RelativeLayout) findViewById(R.id.play_vk_buttons);
        LinearLayout.LayoutParams buttonsParams = (LinearLayout.LayoutParams) buttonsField.getLayoutParams();
        buttonsParams.height = height / 6;
        // Matches the cover image width set further down: 30% of the screen width divided by 1.4,
        // so a proportional width of 576 px gives 411 px.
        buttonsParams.width = (int) (OtauTV.getContext().getMetrics().getProportionalWidth(0.3f) / 1.4f);
        buttonsField.setLayoutParams(buttonsParams);

        vkButton = (ImageView) findViewById(R.id.vk_button);
        RelativeLayout.LayoutParams socNetParams = (RelativeLayout.LayoutParams) vkButton.getLayoutParams();
        // The VK and play buttons are square, each side equal to one sixth of the screen height.
        socNetParams.width = height / 6;
        socNetParams.height = height / 6;
        vkButton.setLayoutParams(socNetParams);

        play_button = (ImageView) findViewById(R.id.play_button);
        RelativeLayout.LayoutParams playParams = (RelativeLayout.LayoutParams) play_button.getLayoutParams();
        playParams.width = height / 6;
        playParams.height = height / 6;
        play_button.setLayoutParams(playParams);

        textSize = metrics.getTextSize();

        TextView tv = (TextView) findViewById(R.id.desc);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        TextView title = (TextView) findViewById(R.id.name);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 2);

        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the statistics bundle on top of the app constants, adding the asset,
                // network type, stream source and a media type, then hands it to SendStatistics
                // before playback starts.
                Bundle stats = OtauTV.getContext().getAppConstants();
                stats.putInt("asset", assetId);
                stats.putString("networkType", networkType);
                stats.putString("src", url);

                // A cover whose class name contains "Vod" is reported as media type 2. Any other
                // cover is reported as type 3, with the first episode's id as "file", or 0 when
                // the adapter holds no episodes.
                if (cover.getClass().getSimpleName().contains("Vod")) {
                    stats.putInt("mediaType", 2);
                } else {
                    if (epsAdapter.getCount() > 0) {
                        stats.putInt("file", epsAdapter.getData(0).id);
                    } else {
                        stats.putInt("file", 0);
                    }
                    stats.putInt("mediaType", 3);
                }
                new SendStatistics(stats);
	            // The player manager receives the stream URL plus fixed server and operator
	            // strings before the player activity is launched from the application context.
	            NexPlayerManager.getInstance().setUrl(url, "acsm.ott.iptv.example:80",
			            "TvOperator");
	            NexPlayer  np = new NexPlayer();
	            // This player instance is created only so its unique id can be logged.
	            Log.v("!!!uniqueID?", np.getUniqueID(OtauTV.getContext()));


	            Intent i = new Intent().setClass(
				            VideoInfo.this.getApplicationContext(),
				            NexPlayerTVActivity.class);
	            startActivity(i);

            }
        });
        // The cover image is 30% of the screen width wide and that width divided by 1.4 high, the
        // same height given to buttonsField above.
        iconView.config(new Size(OtauTV.getContext().getMetrics().getProportionalWidth(0.3f), (int) (OtauTV.getContext().getMetrics().getProportionalWidth(0.3f) / 1.4f)), cover.getImageURL());

        // The chosen endpoint is stored in vodUrl only; the info request below is built from the
        // cover id and type instead.
        if (cover.getType() == Cover.SVOD) {
            vodUrl = "https://ott.iptv.example:9898/Subscriber/services/jsonRequest?action=getSvodItemInfo&vodId=";
        } else {
            vodUrl = "https://ott.iptv.example:9898/Subscriber/services/jsonRequest?action=getVodItemInfo&vodId=";
        }

        Handler h = new Handler();
        // The callback passes the request's map of string fields to updateVodInfo, which fills the
        // text rows and decides which controls to show.
        VodInfoRequest vpr = new VodInfoRequest(h, new ValuedRunnable<HashMap<String, String>>() {

            @Override
            public void run() {
                updateVodInfo(this.getResult());
            }

        }, String.valueOf(cover.getId()), cover.getType());
        vpr.execute();

        //create listener
        listener = new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                // Shows the SDK's captcha dialog so the user can answer the captcha.
                new VKCaptchaDialog(captchaError).show();
                final String ce = String.valueOf(captchaError);

                mHandler.post(new Runnable() {
                    public void run() {

                        Log.v("!!!VK capcha error", ce);
                    }
                });
                Log.v("!!!VK capcha error", String.valueOf(captchaError));

            }

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {
                final String et = String.valueOf(expiredToken != null);

                mHandler.post(new Runnable() {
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

                // A share the user requested before authorization finishes here, once the new
                // token arrives.
                if (share) {
                    vkShare();
                }
            }

            @Override
            public void onAcceptUserToken(VKAccessToken token) {
                super.onAcceptUserToken(token);
                final String t = String.valueOf(token != null);

                mHandler.post(new Runnable() {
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
                    public void run() {
                        Log.v("!!!VK onRenewAccessToken", String.valueOf(t));
                    }
                });
                Log.v("!!!VK onRenewAccessToken", String.valueOf(token != null));

            }
        };

        // The VKUIHelper calls in onCreate, onResume, onDestroy and onActivityResult tie the SDK
        // to this activity's lifecycle.
        VKUIHelper.onCreate(VideoInfo.this);
        Log.v("!!!vk token at start", String.valueOf(VKSdk.getAccessToken() != null));
        Log.v("!!!VK token prefs", String.valueOf(VKAccessToken.tokenFromSharedPreferences(VideoInfo.this, "VK_ACCESS_TOKEN") != null));

        // Initializes the SDK with the app id from resources and registers the listener above for
        // token and error events.
        VKSdk.initialize(listener, getResources().getString(R.string.vk_app_id));
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs getEps again, so for series covers a fresh adapter and episodes request are created
        // every time the activity comes to the front, including right after onCreate.
        final int  assetId = cover.getId();

        final String networkType = cover.getNetworkType();
        getEps(assetId, networkType);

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
        // Forwards activity results to the SDK so that an authorization flow started from
        // onVkClick can deliver its token.
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default handling, moveTaskToBack(true) sends the whole task to the background
		// instead of revealing the previous screen in it.
		moveTaskToBack(true);
	}

	/**
	 * Fills the description and metadata rows, then picks which controls to show. It expects
	 * "free" and "prControl" in the map: a missing "free" throws NullPointerException, and a
	 * non-numeric "prControl" throws NumberFormatException.
	 */
	public void updateVodInfo(HashMap<String, String> data) {
		TextView desc_tw = (TextView) findViewById(R.id.desc);
		TextView name_tw = (TextView) findViewById(R.id.name);

		TextView yearAndCountryTextView = (TextView) findViewById(R.id.year_and_country);
		TextView genresTextView = (TextView) findViewById(R.id.genres);
		TextView directorTextView = (TextView) findViewById(R.id.director);
		TextView durationTextView = (TextView) findViewById(R.id.duration);
        String yearAndCountryText = "";

        free = data.get("free").equals("true");
        prControl = Integer.parseInt(data.get("prControl"));

        // The country row appears only for a value that is not null, empty or a single space. The
        // year is appended after a leading space and is skipped when it is "0".
        if (data.get("country") != null && !data.get("country").equals("") && !data.get("country").equals(" ")) {
            yearAndCountryText += getResources().getString(R.string.country) + " " + data.get("country");
            yearAndCountryTextView.setVisibility(View.VISIBLE);
        }

        if (data.get("year") != null && !data.get("year").equals("0")) {
            yearAndCountryText += " " + data.get("year");
            yearAndCountryTextView.setVisibility(View.VISIBLE);
        }

        if (data.get("director") != null && !data.get("director").equals("")) {
            directorTextView.setText(getResources().getString(R.string.director) + " " + data.get("director"));
            directorTextView.setVisibility(View.VISIBLE);
        }

        // Duration is in minutes and is not shown for SVOD covers. For example, 135 becomes 135 /
        // 60 = 2 hours plus 135 % 60 = 15 minutes; 120 gives 2 hours with no minutes part.
        if (data.get("duration") != null && !data.get("duration").equals("") && cover.getType() != Cover.SVOD) {
            String dur = getResources().getString(R.string.duration) + " ";

            // The test is strictly greater than 60, so exactly 60 is shown as "60 minutes" rather
            // than "1 hour".
            if (Integer.parseInt(data.get("duration")) > 60) {
                dur += String.valueOf(Integer.parseInt(data.get("duration"))/60) + " " + getResources().getString(R.string.hour);

                if (Integer.parseInt(data.get("duration")) % 60 != 0) {
                    dur += " " + String.valueOf(Integer.parseInt(data.get("duration")) % 60) + " " + getResources().getString(R.string.minutes);
                }
            }
            else {
                dur += data.get("duration") + " " + getResources().getString(R.string.minutes);
            }

            durationTextView.setVisibility(View.VISIBLE);
            durationTextView.setText(dur);
        }

        yearAndCountryTextView.setText(yearAndCountryText);

        // The genres row is shown only for a non-empty value.
        if (data.get("genres") != null && data.get("genres").length() > 0) {
            genresTextView.setVisibility(View.VISIBLE);
            genresTextView.setText(getResources().getString(R.string.genre) + " " + data.get("genres"));
        }

        yearAndCountryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        genresTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        directorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        durationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The leading tab indents the first line of the description.
        desc_tw.setText("\t" + data.get("desc"));
        name_tw.setText(data.get("name"));
        JSONArray priceRes;



        try {
            // Each array element is turned back into a string and parsed as an object. A missing
            // id, price or rentalPeriod throws JSONException, which ends the loop and leaves the
            // entries parsed so far. If the string is not a JSON array, vodPrices keeps its
            // earlier value, which is null on the first call.
            priceRes = new JSONArray(data.get("priceMatrix"));
            vodPrices = new ArrayList<>();
            for (int z = 0;z<priceRes.length();z++){
                Log.v("!!!priceMatrix", priceRes.get(z).toString());
                JSONObject tmp = new JSONObject(priceRes.get(z).toString());
                Integer[] priceItem = {tmp.getInt("id"), tmp.getInt("price"), tmp.getInt("rentalPeriod")};
                vodPrices.add(priceItem);
                if (cover.getClass().getSimpleName().contains("Svod")) {
                    Log.v("!!!price", "id: " + priceItem[0]);
                    Log.v("!!!price", "price: " + priceItem[1]);
                    Log.v("!!!price", "rentalPeriod: " + priceItem[2]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Purchase branch: the item is not a series, not free, has at least one price, and the
        // user is either logged out or has no ticket for it. The login clause reduces to "logged
        // out, or not ordered".
        if (!cover.getClass().getSimpleName().contains("Svod") && !free && vodPrices != null && vodPrices.size()>0 && ((OtauTV.getContext().getUser_2().isLoggedIn() && !checkIsOrdered(orderedVodIds, vodId)) || !OtauTV.getContext().getUser_2().isLoggedIn())) {
            vodPricing = (Spinner) findViewById(R.id.vod_pricing);

            RelativeLayout.LayoutParams pricingParams = (RelativeLayout.LayoutParams) buyField.getLayoutParams();

            // Wide screens get a smaller bottom margin. 1920x1080 has a ratio of about 1.78, so
            // the margin is 1080 / 20 = 54 px; 1024x768 has a ratio of about 1.33, so it is 768 /
            // 8 = 96 px.
            if ((float) OtauTV.getContext().getMetrics().getScreenWidth() / (float) OtauTV.getContext().getMetrics().getScreenHeight() > 1.67f) {
                pricingParams.bottomMargin = height / 20;
            }
            else {
                pricingParams.bottomMargin = height / 8;
            }

            pricingParams.rightMargin = height / 10;
            pricingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pricingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pricingParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.2f);

            // The spinner lists vodPrices through VodPricingAdapter. checkAndBuy later reads
            // vodPricing, which is assigned only in this branch.
            VodPricingAdapter<ArrayList<Integer[]>> spinnerAdapter = new VodPricingAdapter<>(this, R.layout.vod_pricing_item, vodPrices);
            spinnerAdapter.setDropDownViewResource(R.layout.vod_pricing_item);

            vodPricing.setAdapter(spinnerAdapter);
            spinnerAdapter.notifyDataSetChanged();

            buyField.setLayoutParams(pricingParams);
            buyField.setVisibility(View.VISIBLE);
            buttonsField.setVisibility(View.GONE);
        }
        else if (!cover.getClass().getSimpleName().contains("Svod") && !free && (!OtauTV.getContext().getUser_2().isLoggedIn() || !checkIsOrdered(orderedVodIds, vodId))) {
            buyField.setVisibility(View.GONE);
            buttonsField.setVisibility(View.GONE);
        }
        else {
            buyField.setVisibility(View.GONE);
            buttonsField.setVisibility(View.VISIBLE);

            if (OtauTV.getContext().getUser_2().isLoggedIn() && checkIsOrdered(orderedVodIds, vodId)) {
                String rentTime = "";
                // The loop has no break, so when several tickets match, the time of the last one
                // is shown.
                for (int i=0; i<orderedVodIds.size(); i++) {
                    if (orderedVodIds.get(i)[0] == vodId) {
                        Log.v("!!!raw rentTime", String.valueOf(orderedVodIds.get(i)[1]));

                        // Subtracts the zone's raw offset from the epoch time before formatting it
                        // in that same zone. With a +6 h offset the shown time moves back by
                        // 21,600,000 ms. The raw offset leaves out daylight saving.
                        rentTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(orderedVodIds.get(i)[1] - TimeZone.getDefault().getRawOffset());

                        Log.v("!!!rentTime", rentTime);
                    }
                }

                rentTill.setText(getResources().getString(R.string.rent_till) + " " + rentTime + " " + getResources().getString(R.string.kz_till));
                rentTill.setVisibility(View.VISIBLE);
            }
        }
	}

    /**
     * The request is built from the vodId field, the application context and the network type. On
     * success, the adapter's episode list is replaced and its views are refreshed.
     */
    void getEpsList(int id, String epsUrl, String networkType) {
        ValuedRunnable<ArrayList<EpisodeFragment>> runnable = new ValuedRunnable<ArrayList<EpisodeFragment>>() {
            @Override
            public void run() {
                epsAdapter.setEps(this.getResult());
                epsAdapter.notifyDataSetChanged();
            }
        };

        new EpisodesRequest(new Handler(), runnable, vodId, context, networkType).execute();
    }

    public void onButtonClick(View view) {
        if (OtauTV.getContext().getUser_2().isLoggedIn()) {
            // A logged-in user goes through the PIN prompt in Alerts with this activity and the
            // argument 2.
            Alerts.askPin(this, 2, null, null);
        }
        else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            // REORDER_TO_FRONT brings an existing login activity forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivity(intent);
        }
    }

    /**
     * The id is a member id. The method finds that member, checks parental control and starts an
     * order for vodId, using the price id at the spinner's selected row. A non-null ticket is then
     * committed with its order id and the member. A committed ticket switches the screen to play
     * controls and shows the rent end time. If no member matches, nothing happens.
     */
    public void checkAndBuy(int id) {
        for (int i = 0; i< OtauTV.getContext().getUser_2().getMembers().size(); i++) {
            if (((Member) OtauTV.getContext().getUser_2().getMembers().get(i)).getId() == id) {
                final String memberName = ((Member) OtauTV.getContext().getUser_2().getMembers().get(i)).getName();
                // A member may buy when their level is at least the item's level, or when it is
                // -1. With prControl 16, a member at 18 passes, while a member at 12 gets the
                // toast.
                if (((Member) OtauTV.getContext().getUser_2().getMembers().get(i)).getParentControl() >= prControl || ((Member) OtauTV.getContext().getUser_2().getMembers().get(i)).getParentControl() == -1) {
                    final int id1 = id;

                    OrderVodRequest req = new OrderVodRequest(new Handler(), new ValuedRunnable<VodTicket>() {

                        @Override
                        public void run() {
                            VodTicket ticket = this.getResult();
                            if (ticket != null) {
                                Log.v("!!!OrderId", String.valueOf(ticket.getOrderId()));
                                Log.v("!!!memberId", String.valueOf(id1));
                                Log.v("!!!memberName", memberName);

                                CommitOrderVodRequest req = new CommitOrderVodRequest(new Handler(), new ValuedRunnable<VodTicket>() {
                                    @Override
                                    public void run() {
                                        if (this.getResult() != null) {
                                            VodTicket finalTicket = this.getResult();
                                            Log.v("!!!vodId", String.valueOf(finalTicket.getVodId()));
                                            Log.v("!!!endVal", String.valueOf(finalTicket.getEndVal()));
                                            Log.v("!!!orderId", String.valueOf(finalTicket.getOrderId()));

                                            buttonsField.setVisibility(View.VISIBLE);
                                            buyField.setVisibility(View.GONE);
                                            // Uses the same raw-offset shift as updateVodInfo
                                            // before formatting the committed ticket's end value.
                                            rentTill.setText(getResources().getString(R.string.rent_till) + " " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(finalTicket.getEndVal() - TimeZone.getDefault().getRawOffset()) + " " + getResources().getString(R.string.kz_till));
                                            rentTill.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, ticket.getOrderId(), id1);
                                req.execute();
                            }
                        }
                    }, vodId, vodPrices.get(vodPricing.getSelectedItemPosition())[0], id1, false);
                    req.execute();
                    // Returns right after the order is sent, so later members in the list are not
                    // checked.
                    return;
                }
                else {
                    Toast.makeText(context, getResources().getString(R.string.parental_control_limit_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Does work only for covers whose class name contains "Svod". It builds the adapter and pager
     * and starts the episodes request; the adapter is filled later, when the request's callback
     * runs.
     */
    public void getEps(final int assetId, final String networkType) {
        if (cover.getClass().getSimpleName().contains("Svod")) {
            Log.v("!!!type = SVOD", String.valueOf(type));

            String epsUrl= "https://ott.iptv.example:9898/Subscriber/services/jsonRequest?action=getSeriesList&vodId=" + String.valueOf(assetId);

            FragmentManager fm = getSupportFragmentManager();

            epsPager = (ViewPager) findViewById(R.id.eps_pager);

            epsAdapter = new EpisodesPagerAdapter(VideoInfo.this, fm, epsPager.getId());

            getEpsList(assetId, epsUrl, networkType);
            epsAdapter.notifyDataSetChanged();

            epsPager.setVisibility(View.VISIBLE);

            // With the buy field or rent line showing, the pager is narrowed to 73% of the width.
            // The negative page margin pulls neighbouring pages into view: on a 1920 px screen it
            // is -1018 px here and -1536 px otherwise.
            if (buyField.getVisibility() == View.VISIBLE || rentTill.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) epsPager.getLayoutParams();
                pagerParams.width = OtauTV.getContext().getMetrics().getProportionalWidth(0.73f);
                epsPager.setLayoutParams(pagerParams);

                epsPager.setPageMargin((int) Math.round(width * -0.53));
            }
            else {
                epsPager.setPageMargin((int)Math.round(width * -0.8));
            }

            // Keeps up to ten pages on each side of the current one alive, so their fragments are
            // not recreated while paging.
            epsPager.setOffscreenPageLimit(10);
            epsPager.setAdapter(epsAdapter);
        }
    }

    /**
     * Does a linear scan and stops at the first entry whose element 0 equals vodId. A null list
     * gives false, and any exception during the scan is logged and also gives false.
     */
    public boolean checkIsOrdered(ArrayList<Long[]> orderedVodIds, int vodId) {
        boolean isOrdered = false;
        try {
            if (orderedVodIds != null) {
                for (int i=0; i<orderedVodIds.size(); i++) {
                    if (orderedVodIds.get(i)[0] == vodId) {
                        isOrdered = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOrdered;
    }

    /**
     * Set by onVkClick and cleared by vkShare. It lets onReceiveNewToken finish a share that was
     * started before authorization completed.
     */
    boolean share = false;
    VKSdkListener listener;

    /**
     * Re-initializes the SDK with the stored listener and marks a share as pending before checking
     * the session.
     */
    public void onVkClick(View view) {
        VKSdk.initialize(listener, getResources().getString(R.string.vk_app_id));

        share = true;

        Log.v("!!!vk token", String.valueOf(VKAccessToken.tokenFromSharedPreferences(VideoInfo.this, "VK_ACCESS_TOKEN") != null));

            // Shares immediately only when a token exists, the SDK reports a logged-in state and
            // the session wakes. Otherwise it requests the wall and photos scopes; if that call
            // throws, it retries with the array overload and two true flags.
            if (VKSdk.getAccessToken() != null && VKSdk.isLoggedIn() && VKSdk.wakeUpSession()) {
                vkShare();
            }
            else {
                try {
                    VKSdk.authorize("wall", "photos");
                    Log.v("!!!vk", "login first try ok");
                    Log.v("!!!vk token", String.valueOf(VKSdk.getAccessToken() != null));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("!!!vk", "login first try not ok");

                    try {
                        String[] scope = { "wall", "photos" };
                        VKSdk.authorize(scope, true, true);
                        Log.v("!!!vk token", String.valueOf(VKSdk.getAccessToken() != null));
                        Log.v("!!!vk", "login second try try ok");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Log.v("!!!vk", "login second try try not ok");
                    }
                }
            }
    }

    /**
     * Opens the share dialog with the text from shareMsg and a link attachment titled with the app
     * name, pointing to the www_galam resource; its callbacks only log. The pending flag is
     * cleared as soon as the dialog is shown, not when posting completes.
     */
    public void vkShare() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        VKImageParameters imageParams = new VKImageParameters();
        VKShareDialog shareDialog = new VKShareDialog().setText(shareMsg()).setAttachmentLink(getResources().getString(R.string.app_name), getResources().getString(R.string.www_galam)).setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                Log.v("!!!vk posted", String.valueOf(postId));
            }

            @Override
            public void onVkShareCancel() {
                Log.v("!!!vk token", "vk post cancel");
            }
        });
        shareDialog.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");

        share = false;
    }

    /**
     * Joins the i_watch string, the cover name and the through_galam string, with single spaces
     * between them.
     */
    public final String shareMsg() {
        return getResources().getString(R.string.i_watch) + " " + cover.getName() + " " + getResources().getString(R.string.through_galam);
    }
}
