/*
 * Shows the channel list as a ViewPager of covers with a category spinner, plus play,
 * recording-list and search buttons, all sized from the display's pixel dimensions. onCreate reads
 * channels from the shared OtauTV storage and hands over to StartActivity when there are none.
 * Otherwise it fills a ChannelPagerAdapter and wires the spinner and page listeners, which replace
 * the adapter whenever the shown list changes. The page listeners tilt neighbouring pages while
 * scrolling and keep the current item inside a band set by MainActivity's paging constants.
 * onResume rebuilds the pager when the global channel-set flag is raised and clears that flag.
 */
package kz.fenvovan.otautv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;

import java.util.ArrayList;

import kz.fenvovan.otautv.Adapters.ChannelPagerAdapter;
import kz.fenvovan.otautv.Model.Cover.ChannelCover;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Networking.Statistics.SendStatistics;
import kz.fenvovan.otautv.UI.Alerts;
import kz.fenvovan.otautv.UI.Menu.MenuFragment;
import kz.fenvovan.otautv.UI.Search.SearchActivity;

public class Channels extends FragmentActivity {

	public ChannelPagerAdapter adapter;
	public Channels that;
	Context context = this;
	/**
	 * Obtained once when the activity object is constructed, and handed to every
	 * ChannelPagerAdapter this screen builds: at start, after each category choice and after a
	 * reload in onResume.
	 */
	final FragmentManager fm = getSupportFragmentManager();
	/** Переменная для хранения Activity */
	Activity activity = this;
	public LinearLayout menu;
	public LinearLayout pagersroot;
	public ViewPager pager;
	/**
	 * Static, so it outlives this instance; it becomes true after any spinner selection, including
	 * the entries that show all channels.
	 */
	public static boolean filteredChan = false;
	/**
	 * Works with channelsCategoriesIds: the spinner shows these names and its selected position
	 * indexes the id list, so both lists must keep the same length and order.
	 */
	public static ArrayList<String> channelsCategories;
	public static ArrayList<Integer> channelsCategoriesIds;
	public Spinner channels_category_sp;
    Handler handler;
    ImageButton pvrBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display dispOb = getWindowManager().getDefaultDisplay();

		setContentView(R.layout.activity_channels);

		OtauTV.getContext().setCurrentActivity(this);

		MenuFragment frag = (MenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.menu);
		frag.setSelectedButton();

		int scrHeight = getWindowManager().getDefaultDisplay().getHeight();

		pagersroot = (LinearLayout) findViewById(R.id.pagersroot);

		// The pager area fills the display width and the height minus 75 dp turned into pixels,
		// with +0.5f rounding; e.g. height 1080 at density 2 gives 1080 - 150.5 = 929.5, cast to
		// 929.
		RelativeLayout.LayoutParams pagersrootlayoutParams = new RelativeLayout.LayoutParams(
				dispOb.getWidth(),
				(int) (dispOb.getHeight() - (75 * getBaseContext()
						.getResources().getDisplayMetrics().density + 0.5f)));
		pagersroot.setLayoutParams(pagersrootlayoutParams);

		pager = (ViewPager) findViewById(R.id.channel_pager);

		channels_category_sp = (Spinner) findViewById(R.id.channels_category);

		that = this;
		adapter = new ChannelPagerAdapter(this, fm, pager.getId());

		// Without stored channels there is nothing to page through, so the screen opens
		// StartActivity and returns before any layout or listener is set; the adapter created just
		// above is never attached.
		if (OtauTV.getContext().getStorage().getChannels() == null
				|| OtauTV.getContext().getStorage().getChannels().isEmpty()) {

			Intent intent = new Intent(Channels.this, StartActivity.class);
			startActivity(intent);
			finish();
			return;

		}

		adapter.setData(OtauTV.getContext().getStorage().getChannels());

		ArrayAdapter<String> adapterChannelsCategories = new ArrayAdapter<String>(
				this, R.layout.spinner_item, channelsCategories);

		adapterChannelsCategories
				.setDropDownViewResource(R.layout.spinner_item);
		channels_category_sp.setAdapter(adapterChannelsCategories);

		channels_category_sp
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View itemSelected, int selectedItemPosition,
							long selectedId) {

						ArrayList<Cover> categoryChannels;
						int ctg_id = channelsCategoriesIds
								.get(selectedItemPosition);

						// Ids 0 and -1 both select the full channel list; any other id asks the
						// storage for that category's channels.
						if (ctg_id == 0 || ctg_id == -1) {
							categoryChannels = OtauTV.getContext().getStorage()
									.getChannels();
						} else {
							categoryChannels = OtauTV
									.getContext()
									.getStorage()
									.getFilteredChannels(ctg_id);
						}

						// Если по выбранной категории
						// трансляций не найдено
						if (categoryChannels.size() == 0) {
							// An empty category falls back to the full list, shows a short notice
							// and moves the spinner back to its first entry.
							categoryChannels = OtauTV.getContext().getStorage()
									.getChannels();

							Toast toast = Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.category_empty_chan),
									Toast.LENGTH_SHORT);
							toast.show();
							channels_category_sp.setSelection(0);

						}

						// After clearing the manager's fragment list, a new adapter is built and
						// attached rather than the old one being refilled, so the pager gets fresh
						// pages for the new list.
						fm.getFragments().clear();
						filteredChan = true;
						adapter = new ChannelPagerAdapter(context, fm,
								pager.getId());
						adapter.setData(categoryChannels);
						pager.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Start item: more than OFFSCREEN_PAGE_LIMIT channels starts at
						// FIRST_PAGE. From 2 up to the limit it starts at the integer half, e.g. 7
						// channels give 7 / 2 = 3, and Math.round on that int changes nothing. One
						// channel starts at 0.
						if (categoryChannels.size() > MainActivity.OFFSCREEN_PAGE_LIMIT) {
							pager.setCurrentItem(MainActivity.FIRST_PAGE);
						} else if (categoryChannels.size() <= MainActivity.OFFSCREEN_PAGE_LIMIT
								&& categoryChannels.size() > 1) {
							pager.setCurrentItem(Math.round(categoryChannels
									.size() / 2));
						} else {
							pager.setCurrentItem(0);
						}
						adapter.redrawArea();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float offset,
					int offsetPixels) {
				// Tilts the outgoing page by 45 times the scroll fraction and the incoming page by
				// the opposite angle, e.g. offset 0.5 gives 22.5 and -22.5. A NullPointerException
				// from the second call is swallowed so scrolling goes on.
				adapter.redraw(position, 45 * offset);
				try {
					adapter.redraw(position + 1, -45 * (1 - offset));
				} catch (NullPointerException e) {
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Updates the adapter's current position before redrawArea, which repaints around
				// it.
				adapter.position = position;
				adapter.redrawArea();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once scrolling stops, a jump of one real list length without animation keeps the
				// item between FIRST_PAGE and FIRST_PAGE + real count. With 25 channels, item 9
				// moves to 34 and item 36 moves to 11. Lists of OFFSCREEN_PAGE_LIMIT or fewer are
				// never moved.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int cur = pager.getCurrentItem();
					int maxReal = adapter.getRealCount();
					if (cur < MainActivity.FIRST_PAGE
							&& maxReal > MainActivity.OFFSCREEN_PAGE_LIMIT) {
						pager.setCurrentItem(cur + maxReal, false);
					} else if (cur > MainActivity.FIRST_PAGE + maxReal
							&& maxReal > MainActivity.OFFSCREEN_PAGE_LIMIT) {
						pager.setCurrentItem(cur - maxReal, false);
					}
				}
			}
		});

		pager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("clicked", "cl");
			}
		});
		pager.setClickable(true);

		// Short lists start at the integer half of their size, e.g. 6 channels give item 3; longer
		// ones start at FIRST_PAGE.
		if (adapter.getRealCount() <= MainActivity.FIRST_PAGE)
			pager.setCurrentItem(Math.round(adapter.getRealCount() / 2));
		else
			pager.setCurrentItem(MainActivity.FIRST_PAGE);

		// The negative margin, 85% of the display width, makes neighbouring pages overlap. A 1920
		// px width gives -1632.
		pager.setPageMargin((int) Math.round(dispOb.getWidth() * -0.85));

		LinearLayout spinPlay = (LinearLayout) findViewById(R.id.spin_play);
		// For a 1920 x 1080 display the spinner row is 1080 - 480 = 600 px high, with side padding
		// 100, top padding 33 and bottom padding 72 + 60 = 132.
		int spnHgt = dispOb.getHeight() - dispOb.getWidth() / 4;
		int paddingHgt = spnHgt / 6;
		int padBottom = dispOb.getHeight() / 15 + dispOb.getWidth() / 32;

		RelativeLayout.LayoutParams spin_playLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, spnHgt);
		spin_playLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		spin_playLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		spinPlay.setLayoutParams(spin_playLayoutParams);
		spinPlay.setPadding(paddingHgt, paddingHgt / 3, paddingHgt, padBottom);

		// Задаем размеры Spinner'у
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.weight = 0.4f;
		channels_category_sp.setLayoutParams(spinnerLayoutParams);

		pvrBtn = (ImageButton) findViewById(R.id.pvr_order_btn_chan);

		RelativeLayout.LayoutParams pvr_order_btnchanLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Buttons are squares of a sixth of the screen height, e.g. 180 px at 1080, set 216 px
		// above the bottom and 54 px from the side.
		pvr_order_btnchanLayoutParams.bottomMargin = scrHeight / 5;
		pvr_order_btnchanLayoutParams.leftMargin = scrHeight / 20;
		pvr_order_btnchanLayoutParams.width = scrHeight / 6;
		pvr_order_btnchanLayoutParams.height = scrHeight / 6;
		pvr_order_btnchanLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pvr_order_btnchanLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pvrBtn.setLayoutParams(pvr_order_btnchanLayoutParams);

		pvrBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Channels.this, PvrListActivity.class);
				startActivity(intent);
				// This screen is closed after the recording list opens, so it is not kept beneath
				// it.
				finish();

			}
		});

		ImageView play_button = (ImageView) findViewById(R.id.play_btn_chan);

		RelativeLayout.LayoutParams play_btnchanLayoutParams = new RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		play_btnchanLayoutParams.bottomMargin = scrHeight / 5;
		play_btnchanLayoutParams.rightMargin = scrHeight / 20;
		play_btnchanLayoutParams.width = scrHeight / 6;
		play_btnchanLayoutParams.height = scrHeight / 6;
		play_btnchanLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		play_btnchanLayoutParams
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		play_button.setLayoutParams(play_btnchanLayoutParams);

		play_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.v("!!!channel play button", "adapter.getCount(): " + String.valueOf(adapter.getCount()));
				Log.v("!!!channel play button", "adapter.getRealCount(): " + String.valueOf(adapter.getRealCount()));
				Log.v("!!!channel play button", "adapter.getSelectedItemPosition(): " + String.valueOf(adapter.getSelectedItemPosition()));
				Log.v("!!!channel play button", "adapter.getSelectedItemRealPosition(): " + String.valueOf(adapter.getSelectedItemRealPosition()));

                // The channel under the pager's selected real position is checked. Only an
                // unsubscribed channel with a logged-in user gets the account alert; a subscribed
                // channel, or any channel with no user logged in, goes on to playback.
                if (!((ChannelCover) adapter.getData(adapter.getSelectedItemRealPosition())).isSubscribed && OtauTV.getContext().getUser_2().isLoggedIn() ){

                    if(OtauTV.getContext().getUser_2().isLoggedIn()) {
                       Alerts.accountRedirectAlert(activity, getResources().getString(R.string.channel_not_subscribed), OtauTV.getContext().getUser_2().isLoggedIn());
                    }
                }else {

                    String url = adapter.getData(adapter.getSelectedItemRealPosition()).getStreamURL();

                    // The statistics bundle starts from the app constants and gets the stream
                    // source plus fixed network, media, channel and programme values before a
                    // SendStatistics is created with it.
                    Bundle stats = OtauTV.getContext().getAppConstants();
                    stats.putString("src", url);
                    stats.putString("networkType", "OTT");
                    stats.putInt("mediaType", 0);
                    stats.putInt("ch", 0);
                    stats.putInt("prog", 0);
                    new SendStatistics(stats);

                    // The player manager singleton receives the stream URL before its player
                    // activity is started, and this screen stays open underneath.
                    NexPlayerManager.getInstance().setUrl(url, "acsm.ott.example:80", "ExampleOperator");
                    startActivity(new Intent().setClass(getApplicationContext(), NexPlayerTVActivity.class));
                }

            }
        });

			ImageView search_icon = (ImageView) findViewById(R.id.search_icon);

			RelativeLayout.LayoutParams search_iconLayoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			search_iconLayoutParams.topMargin = scrHeight / 20;
			search_iconLayoutParams.rightMargin = scrHeight / 20;
			search_iconLayoutParams.width = scrHeight / 6;
			search_iconLayoutParams.height = scrHeight / 6;
			search_iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			search_iconLayoutParams
					.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			search_icon.setLayoutParams(search_iconLayoutParams);

			search_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Channels.this,
							SearchActivity.class);
					startActivity(intent);

				}
			});

	}

	public void menuClick(View v) {

		// The clicked view's tag names the target screen; a tag of "Channels" means this screen
		// and is ignored, and any other tag goes to the menu fragment.
		String cls = String.valueOf(v.getTag());

		if (!cls.equals("Channels")) {
			MenuFragment frag = (MenuFragment) getSupportFragmentManager()
					.findFragmentById(R.id.menu);
			frag.menuClick(cls);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs the default back handling and then sends the whole task to the background.
		moveTaskToBack(true);
	}

	@Override
	public void onResume() {
		super.onResume();

        // The recording-list button appears only for a logged-in user and is re-checked on every
        // resume.
        if(OtauTV.getContext().getUser_2().isLoggedIn()){
            pvrBtn.setVisibility(View.VISIBLE);
        }else {
            pvrBtn.setVisibility(View.GONE);
        }

		// Если список каналов был перезагружен
		if (OtauTV.getContext().isChannelsetChanged()) {
			fm.getFragments().clear();
			adapter = new ChannelPagerAdapter(context, fm, pager.getId());
			adapter.setData(OtauTV.getContext().getStorage().getChannels());
			adapter.notifyDataSetChanged();
			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (OtauTV.getContext().getStorage().getChannels().size() > MainActivity.OFFSCREEN_PAGE_LIMIT) {
				pager.setCurrentItem(MainActivity.FIRST_PAGE);
			} else if (OtauTV.getContext().getStorage().getChannels().size() <= MainActivity.OFFSCREEN_PAGE_LIMIT
					&& OtauTV.getContext().getStorage().getChannels().size() > 1) {
				pager.setCurrentItem(Math.round(OtauTV.getContext().getStorage()
						.getChannels().size() / 2));
			} else {
				pager.setCurrentItem(0);
			}

			ArrayAdapter<String> adapterChannelsCategories = new ArrayAdapter<String>(
					this, R.layout.spinner_item, channelsCategories);
			adapterChannelsCategories
					.setDropDownViewResource(R.layout.spinner_item);
			channels_category_sp.setAdapter(adapterChannelsCategories);
			adapterChannelsCategories.notifyDataSetChanged();

			OtauTV.getContext().setChannelsetChanged(false);
		}
		// While the screen is visible, up to OFFSCREEN_PAGE_LIMIT pages on each side are kept
		// alive; onPause lowers this to ON_PAGE_OFFSCREEN.
		pager.setOffscreenPageLimit(MainActivity.OFFSCREEN_PAGE_LIMIT);

		adapter.redrawArea();

	}

	@Override
	public void onPause() {
		super.onPause();
		pager.setOffscreenPageLimit(MainActivity.ON_PAGE_OFFSCREEN);
	}

}
