/*
 * Shows two page carousels on the home screen, one for channels and one for the VOD items that
 * storage returns for getFilteredVods(1, 0), plus a search button and the shared menu. Its static
 * constants set the start page and offscreen limits that Channels also uses. Both pagers follow
 * the same pattern: size from the display, tilt neighbours while scrolling, and jump by one list
 * length when idle to stay within a band. onResume rebuilds both pagers when the global main-set
 * flag is raised, and onPause lowers their offscreen limits.
 */
package kz.fenvovan.otautv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import kz.fenvovan.otautv.Adapters.ChannelPagerAdapter;
import kz.fenvovan.otautv.Adapters.VodPagerAdapter;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;
import kz.fenvovan.otautv.UI.Search.SearchActivity;

public class MainActivity extends FragmentActivity {

    /**
     * Shared paging constants: FIRST_PAGE is the start item for long lists and the lower edge of
     * the wrap band. OFFSCREEN_PAGE_LIMIT is both the visible offscreen limit and the count a list
     * must exceed before wrapping. ON_PAGE_OFFSCREEN is the smaller limit used while paused.
     */
    public static int FIRST_PAGE = 10;
    public static int OFFSCREEN_PAGE_LIMIT = 10;
    public static int ON_PAGE_OFFSCREEN = 3;
    public ViewPager channelPager;
    public ChannelPagerAdapter channelAdapter;
    public ViewPager vodPager;
    public LinearLayout menu;
    public VodPagerAdapter vodAdapter;

    public LinearLayout pagersroot;
    /**
     * Both fields come from getSupportFragmentManager on this same activity, so the two pagers'
     * adapters are given the same manager.
     */
    final FragmentManager channelFm = getSupportFragmentManager();
    final FragmentManager vodFm = getSupportFragmentManager();

    Context context = getBaseContext();

    int NOTIFICATION_ID = 1;

    /**
     * Set in each onCreate, so getInstance returns the latest created MainActivity, or null before
     * the first one.
     */
    static MainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display dispOb = getWindowManager().getDefaultDisplay();
        setContentView(R.layout.activity_main);
        OtauTV.getContext().setCurrentActivity(this);

        instance = this;

        pagersroot = (LinearLayout)findViewById(R.id.pagersroot);
        // Pager area height is the display height minus 75 dp in pixels, rounded by +0.5f, the
        // same as in Channels.
        RelativeLayout.LayoutParams pagersrootlayoutParams = new RelativeLayout.LayoutParams(dispOb.getWidth(), (int)(dispOb.getHeight() - (75 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f)));
        pagersroot.setLayoutParams(pagersrootlayoutParams);

        channelPager = (ViewPager) findViewById(R.id.channel_pager);

        // Set up the ViewPager with the sections adapter.
        channelAdapter = new ChannelPagerAdapter(this, channelFm, channelPager.getId());
        channelAdapter.setData(OtauTV.getContext().getStorage().getChannels());

        channelPager.setAdapter(channelAdapter);
        // A negative margin of 85% of the width makes neighbouring channel covers overlap.
        channelPager.setPageMargin((int) Math.round(dispOb.getWidth() * -0.85));
        channelPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

                // Tilt angles mirror each other, e.g. offset 0.25 gives 11.25 and -33.75. A
                // NullPointerException from redrawing the next page is ignored.
                channelAdapter.redraw(position, 45 * offset);
                try {
                    channelAdapter.redraw(position + 1, -45 * (1 - offset));
                } catch (NullPointerException e) {
                }
            }

            @Override
            public void onPageSelected(int position) {

                channelAdapter.position = position;
                channelAdapter.redrawArea();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When the pager comes to rest, it moves by one real list length without animation
                // to stay between FIRST_PAGE and FIRST_PAGE + real count. With 30 channels, item 5
                // becomes 35. Only lists longer than OFFSCREEN_PAGE_LIMIT are moved.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int cur = channelPager.getCurrentItem();
                    int maxReal = channelAdapter.getRealCount();

                    if (cur < FIRST_PAGE && maxReal > OFFSCREEN_PAGE_LIMIT) {
                        channelPager.setCurrentItem(cur + maxReal, false);
                    } else if (cur > FIRST_PAGE + maxReal && maxReal > OFFSCREEN_PAGE_LIMIT) {
                        channelPager.setCurrentItem(cur - maxReal, false);
                    }
                }
            }
        });

        // Up to FIRST_PAGE channels start at the integer half, e.g. 9 gives 4; more start at
        // FIRST_PAGE.
        if (channelAdapter.getRealCount() <= FIRST_PAGE)
            channelPager.setCurrentItem(Math.round(channelAdapter.getRealCount() / 2));
        else
            channelPager.setCurrentItem(FIRST_PAGE);

        channelAdapter.redrawArea();

        vodPager = (ViewPager) findViewById(R.id.vod_pager);

        vodPager.setPageMargin((int) Math.round(dispOb.getWidth() * -0.85));

        // Set up the ViewPager with the sections adapter.
        vodAdapter = new VodPagerAdapter(this, vodFm, vodPager.getId());
        // The VOD carousel shows only the list storage returns for these fixed arguments, both
        // here and on reload.
        vodAdapter.setData(OtauTV.getContext().getStorage().getFilteredVods(1, 0));

        vodPager.setAdapter(vodAdapter);
        vodPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

                // Unlike the channel pager, the incoming page is redrawn before the outgoing one,
                // and only the incoming call is guarded against NullPointerException.
                try {
                    vodAdapter.redraw(position + 1, -45 * (1 - offset));
                } catch (NullPointerException e) {
                }
                vodAdapter.redraw(position, 45 * offset);
            }

            @Override
            public void onPageSelected(int position) {

                vodAdapter.position = position;
                vodAdapter.redrawArea();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int vodCur = vodPager.getCurrentItem();
                    int vodMaxReal = vodAdapter.getRealCount();
                    if (vodCur < FIRST_PAGE && vodMaxReal > OFFSCREEN_PAGE_LIMIT) {
                        vodPager.setCurrentItem(vodCur + vodMaxReal, false);
                    } else if (vodCur > FIRST_PAGE + vodMaxReal && vodMaxReal > OFFSCREEN_PAGE_LIMIT) {
                        vodPager.setCurrentItem(vodCur - vodMaxReal, false);
                    }
                }
            }
        });

        // Same start rule as the channel pager, applied to the VOD count.
        if (vodAdapter.getRealCount() <= FIRST_PAGE)
            vodPager.setCurrentItem(Math.round(vodAdapter.getRealCount() / 2));
        else
            vodPager.setCurrentItem(FIRST_PAGE);

        vodAdapter.redrawArea();



        // The search icon is a square of a sixth of the screen height at the top right, with
        // margins of a twentieth, e.g. 180 px and 54 px at height 1080.
        int scrHeight = getWindowManager().getDefaultDisplay().getHeight();

        ImageView search_icon = (ImageView) findViewById(R.id.search_icon);


        RelativeLayout.LayoutParams search_iconLayoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        search_iconLayoutParams.topMargin = scrHeight / 20;
        search_iconLayoutParams.rightMargin = scrHeight / 20;
        search_iconLayoutParams.width = scrHeight / 6;
        search_iconLayoutParams.height = scrHeight / 6;
        search_iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        search_iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        search_icon.setLayoutParams(search_iconLayoutParams);

        search_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });


        menu = (LinearLayout) findViewById(R.id.menu);
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) menu.getLayoutParams();

        MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
        frag.setSelectedButton();

    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Looks up a string resource by its name in this package. An unknown name makes getIdentifier
     * return 0, and getString then throws Resources.NotFoundException.
     */
    public String getLocalizedString(String key) {
        return getString(getResources().getIdentifier(key, "string", getPackageName()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first, then the task is sent to the background.
        moveTaskToBack(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A data reload raises this shared flag; both adapters are rebuilt from storage, start
        // items are chosen the same way as at launch, and the flag is cleared so later resumes
        // skip this.
        if (OtauTV.getContext().isMainsetChanged()) {
            channelFm.getFragments().clear();
            channelAdapter = new ChannelPagerAdapter(this, channelFm, channelPager.getId());
            channelAdapter.setData(OtauTV.getContext().getStorage().getChannels());
            channelAdapter.notifyDataSetChanged();
            channelPager.setAdapter(channelAdapter);
            channelAdapter.notifyDataSetChanged();
            if (OtauTV.getContext().getStorage().getChannels().size() > OFFSCREEN_PAGE_LIMIT) {
                channelPager.setCurrentItem(FIRST_PAGE);
            } else if (OtauTV.getContext().getStorage().getChannels().size() <= OFFSCREEN_PAGE_LIMIT && OtauTV.getContext().getStorage().getChannels().size() > 1) {
                channelPager.setCurrentItem(Math.round(OtauTV.getContext().getStorage().getChannels().size() / 2));
            } else {
                channelPager.setCurrentItem(0);
            }

            vodFm.getFragments().clear();
            vodAdapter = new VodPagerAdapter(this, vodFm, vodPager.getId());
            vodAdapter.setData(OtauTV.getContext().getStorage().getFilteredVods(1, 0));
            vodPager.setAdapter(vodAdapter);
            vodAdapter.notifyDataSetChanged();

            // The size comes from a second call to getFilteredVods; it matches the adapter only if
            // storage returns the same list both times.
            int vodSize = OtauTV.getContext().getStorage().getFilteredVods(1, 0).size();

            if (vodSize > OFFSCREEN_PAGE_LIMIT) {
                vodPager.setCurrentItem(FIRST_PAGE);
            } else if (vodSize <= OFFSCREEN_PAGE_LIMIT && vodSize > 1) {
                vodPager.setCurrentItem(Math.round(vodSize / 2));
            } else {
                vodPager.setCurrentItem(0);
            }

            OtauTV.getContext().setMainsetChanged(false);
        }

        // Offscreen limits are raised on resume and lowered to ON_PAGE_OFFSCREEN in onPause, so
        // fewer pages stay alive while the screen is hidden.
        vodPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        channelPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

        vodAdapter.redrawArea();
        channelAdapter.redrawArea();
    }

    @Override
    public void onPause() {
        super.onPause();

        vodPager.setOffscreenPageLimit(ON_PAGE_OFFSCREEN);
        channelPager.setOffscreenPageLimit(ON_PAGE_OFFSCREEN);
    }

    public void menuClick(View v) {
        String cls = String.valueOf(v.getTag());

        // A tag of "MainActivity" refers to this screen and does nothing; any other tag is passed
        // to the menu fragment to handle.
        if (!cls.equals("MainActivity")) {
            MenuFragment frag = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu);
            frag.menuClick(cls);
        }

    }
}
