/*
 * Builds a menu of five labelled icon items sized from the screen, starts an activity chosen by a
 * tag string, and highlights the item for whichever activity hosts the fragment. onCreateView
 * decodes each icon in a plain and a blue version, scales them all to one square size and keeps
 * them in fields. setSelectedButton later swaps those drawables and text colours on the five
 * TextView fields. It relies on onCreateView having filled those fields first.
 */
package kz.fenvovan.otautv.UI.Menu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import kz.fenvovan.otautv.AccountActivity;
import kz.fenvovan.otautv.Channels;
import kz.fenvovan.otautv.MainActivity;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.Settings;
import kz.fenvovan.otautv.StartActivity;
import kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity;
import kz.fenvovan.otautv.Video;

public class MenuFragment extends Fragment  {

    /**
     * Assigned only in onCreateView and recoloured by setSelectedButton, so they are null until
     * the view exists.
     */
    public TextView main;
    public TextView channels;
    public TextView vod;
    public TextView news;
    public TextView settings;
    /**
     * Unselected icons, all scaled to the same square side and put back by setSelectedButton on
     * every item that is not current.
     */
    public Drawable mainResized,
            chanResized,
            vodResized,
            newsResized,
            settResized;

    /**
     * Blue versions shown only on the item matching the host activity; building them up front
     * means moving the highlight needs no decoding or scaling.
     */
    public Drawable mainResizedBlue,
            chanResizedBlue,
            vodResizedBlue,
            newsResizedBlue,
            settResizedBlue;

    public static MenuFragment newInstance(MainActivity context, int menu_pos) {
        return new MenuFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here (attachToRoot false) because the fragment framework adds the returned
        // view to the container itself.
        final LinearLayout	root = (LinearLayout)inflater.inflate(R.layout.activity_menu_fragment, container, false);

        // Full display size in pixels; every size below is a fraction of it, so the menu follows
        // screen resolution rather than density.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // Integer division: a 1920-pixel-wide screen gives (1920/4)/16 = 480/16 = 30, applied as
        // COMPLEX_UNIT_PX so no density scaling is added.
        int txtSize = (width/4)/16;
        // Icon side is one fifteenth of the screen height, e.g. 1080/15 = 72 px; scaleIcon uses it
        // for width too, so each icon is square.
        int menuPicHeight = ((height/15));

        Bitmap mainBtm = BitmapFactory.decodeResource(getResources(), R.drawable.main);
        Bitmap chanBtm = BitmapFactory.decodeResource(getResources(), R.drawable.channels_menu);
        Bitmap vodBtm  = BitmapFactory.decodeResource(getResources(), R.drawable.vod);
        Bitmap newsBtm = BitmapFactory.decodeResource(getResources(), R.drawable.news);
        Bitmap settBtm = BitmapFactory.decodeResource(getResources(), R.drawable.settings);

        Bitmap mainBtmBlue = BitmapFactory.decodeResource(getResources(), R.drawable.main_blue);
        Bitmap chanBtmBlue = BitmapFactory.decodeResource(getResources(), R.drawable.channels_menu_blue);
        Bitmap vodBtmBlue  = BitmapFactory.decodeResource(getResources(), R.drawable.vod_blue);
        Bitmap newsBtmBlue = BitmapFactory.decodeResource(getResources(), R.drawable.news_blue);
        Bitmap settBtmBlue = BitmapFactory.decodeResource(getResources(), R.drawable.settings_blue);

        // All ten drawables share menuPicHeight, so swapping an item between plain and blue icons
        // keeps its size.
        mainResized = scaleIcon(mainBtm, menuPicHeight);
        chanResized = scaleIcon(chanBtm, menuPicHeight);
        vodResized  = scaleIcon(vodBtm, menuPicHeight);
        newsResized = scaleIcon(newsBtm, menuPicHeight);
        settResized = scaleIcon(settBtm, menuPicHeight);

        mainResizedBlue = scaleIcon(mainBtmBlue, menuPicHeight);
        chanResizedBlue = scaleIcon(chanBtmBlue, menuPicHeight);
        vodResizedBlue  = scaleIcon(vodBtmBlue, menuPicHeight);
        newsResizedBlue = scaleIcon(newsBtmBlue, menuPicHeight);
        settResizedBlue = scaleIcon(settBtmBlue, menuPicHeight);


        // Drawables go in the top slot, placing each icon above its label.
        news     = (TextView)root.findViewById(R.id.menu_news);
        news.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        news.setCompoundDrawablesWithIntrinsicBounds(null, newsResized, null, null);

        settings = (TextView)root.findViewById(R.id.menu_set);
        settings.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        settings.setCompoundDrawablesWithIntrinsicBounds(null, settResized, null, null);

        settings.measure(View.MeasureSpec.makeMeasureSpec(settings.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(settings.getLayoutParams().height, View.MeasureSpec.EXACTLY));
        news.measure(View.MeasureSpec.makeMeasureSpec(news.getLayoutParams().width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(news.getLayoutParams().height, View.MeasureSpec.EXACTLY));

        // Each item is fixed to one sixth of the screen width in pixels, e.g. 1920/6 = 320.
        int itemWidth = width/6;
        settings.setWidth(itemWidth);
        news.setWidth(itemWidth);

        main     = (TextView)root.findViewById(R.id.menu_main);
        main.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        main.setCompoundDrawablesWithIntrinsicBounds(null, mainResized, null, null);

        main.setWidth(itemWidth);

        channels = (TextView)root.findViewById(R.id.menu_chan);
        channels.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        channels.setCompoundDrawablesWithIntrinsicBounds(null, chanResized, null, null);

        channels.setWidth(itemWidth);

        vod      = (TextView)root.findViewById(R.id.menu_vod);
        vod.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        vod.setCompoundDrawablesWithIntrinsicBounds(null, vodResized, null, null);

        vod.setWidth(itemWidth);

        news = (TextView)root.findViewById(R.id.menu_news);
        news.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        news.setCompoundDrawablesWithIntrinsicBounds(null, newsResized, null, null);

        news.setWidth(itemWidth);

        return root;
    }

    /**
     * "MainActivity", "Channels", "Video" and "Settings" open their like-named classes; "News"
     * opens LoginActivity when the user is not logged in and AccountActivity otherwise; any other
     * tag falls through to StartActivity. A null tag throws NullPointerException at the first
     * equals.
     */
    public void menuClick(String tag) {

        Intent intent;
        // Logs the login state that decides the "News" branch below.
        Log.v("!!! is logged in at menu click", String.valueOf(OtauTV.getContext().getUser_2().isLoggedIn()));

        if (tag.equals("MainActivity")) {
            intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        } else if (tag.equals("Channels"))
            intent = new Intent(getActivity().getApplicationContext(), Channels.class);
        else if (tag.equals("Video"))   intent = new Intent(getActivity().getApplicationContext(), Video.class);
        else if (tag.equals("News")) {
            if (!OtauTV.getContext().getUser_2().isLoggedIn())
            intent = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
            else
            intent = new Intent(getActivity().getApplicationContext(), AccountActivity.class);
        }
        else if (tag.equals("Settings")) intent = new Intent(getActivity().getApplicationContext(), Settings.class);
        else   intent = new Intent(getActivity().getApplicationContext(), StartActivity.class);


        // REORDER_TO_FRONT brings an already running instance of the target activity forward
        // instead of stacking a new copy on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Stretches the bitmap to a size-by-size square without keeping its aspect ratio; filter false
     * takes nearest pixels instead of smoothing.
     */
    private Drawable scaleIcon(Bitmap bitmap, int size) {
        Bitmap bm = Bitmap.createScaledBitmap(bitmap, size, size, false);
        return new BitmapDrawable(getResources(), bm);
    }

    /**
     * Resets every item that is not already white to white text with its plain icon, then turns at
     * most one item blue (0, 122, 255) with its blue icon, chosen by the host activity's simple
     * class name. The news item matches any name containing "Login" or "Account", the two targets
     * of menuClick's "News" branch. An unmatched name leaves every item white.
     */
    public void setSelectedButton() {
        String className = getActivity().getClass().getSimpleName();


        if (main.getCurrentTextColor() != Color.WHITE) {
            main.setTextColor(Color.WHITE);
            main.setCompoundDrawablesWithIntrinsicBounds(null, mainResized, null, null);
        }
        if (channels.getCurrentTextColor() != Color.WHITE) {
            channels.setTextColor(Color.WHITE);
            channels.setCompoundDrawablesWithIntrinsicBounds(null, chanResized, null, null);
        }

        if (vod.getCurrentTextColor() != Color.WHITE) {
            vod.setTextColor(Color.WHITE);
            vod.setCompoundDrawablesWithIntrinsicBounds(null, vodResized, null, null);
        }

        if (news.getCurrentTextColor() != Color.WHITE) {
            news.setTextColor(Color.WHITE);
            news.setCompoundDrawablesWithIntrinsicBounds(null, newsResized, null, null);
        }

        if (settings.getCurrentTextColor() != Color.WHITE) {
            settings.setTextColor(Color.WHITE);
            settings.setCompoundDrawablesWithIntrinsicBounds(null, settResized, null, null);
        }

        if (className.equals("MainActivity")) {
            main.setTextColor(Color.rgb(0, 122, 255));
            main.setCompoundDrawablesWithIntrinsicBounds(null, mainResizedBlue, null, null);
        } else if (className.equals("Channels")) {
            channels.setTextColor(Color.rgb(0, 122, 255));
            channels.setCompoundDrawablesWithIntrinsicBounds(null, chanResizedBlue, null, null);
        } else if (className.equals("Video")) {
            vod.setTextColor(Color.rgb(0, 122, 255));
            vod.setCompoundDrawablesWithIntrinsicBounds(null, vodResizedBlue, null, null);
        } else if (className.contains("Login") || className.contains("Account")) {
            news.setTextColor(Color.rgb(0, 122, 255));
            news.setCompoundDrawablesWithIntrinsicBounds(null, newsResizedBlue, null, null);
        } else if (className.equals("Settings")) {
            settings.setTextColor(Color.rgb(0, 122, 255));
            settings.setCompoundDrawablesWithIntrinsicBounds(null, settResizedBlue, null, null);
        }

    }

}
