package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kz.fenvovan.otautv.Adapters.CarouselPagerAdapter;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Cover.CoverStorage;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2-4: the home carousels, the Channels screen and the Video screen, with the rules they rest on. */
public class BrowseTest extends AppTest {

	/**
	 * Runs only the main-looper tasks already due; it does not move the clock on, unlike idleFor
	 * in swipeTo.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cover names the pager holds, sorted. */
	private static List<String> shown(ViewPager pager) {
		// Only pages the pager has already created as children are counted, so this is the set of
		// covers currently instantiated, not every page the adapter could give.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++)
			names.add(((TextView) pager.getChildAt(i).findViewById(R.id.text)).getText().toString());
		Collections.sort(names);
		return names;
	}

	/**
	 * Copies into a new list so sorting leaves the caller's varargs array as it was.
	 */
	private static List<String> sorted(String... names) {
		List<String> list = new ArrayList<>(Arrays.asList(names));
		Collections.sort(list);
		return list;
	}

	/** The cover view on a page of the pager. */
	private static View page(ViewPager pager, int position) {
		// A page that has not been instantiated has no fragment under this tag, and the call then
		// fails with a NullPointerException instead of returning null.
		return ((android.support.v4.app.FragmentActivity) pager.getContext()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	private static String centred(ViewPager pager) {
		return ((TextView) page(pager, pager.getCurrentItem()).findViewById(R.id.text)).getText().toString();
	}

	/** Pages as a swipe or arrow key does, then runs its scroll frames until the pager comes to rest. */
	private static void swipeTo(ViewPager pager, int position) {
		// Robolectric draws nothing, so computeScroll is called by hand each frame to step the
		// scroller. 60 frames of 20 ms give the smooth scroll 1.2 s of looper time to finish.
		pager.setCurrentItem(position, true);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			pager.computeScroll();
		}
		// Runs what is still queued once the pager has come to rest.
		idle();
	}

	private static void select(Spinner spinner, int position) {
		// The spinner's selection listener is reached through the main looper, so idle is needed
		// before the carousel shows the filtered list.
		spinner.setSelection(position);
		idle();
	}

	/** The last activity the app started, or null. */
	private static Intent lastStarted() {
		Intent last = null;
		// Each getNextStartedActivity call removes the intent it returns, so this loop empties the
		// queue and keeps only the newest. It returns null when nothing was started since the last
		// drain.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
		return last;
	}

	private static Cover channelNamed(String name) {
		for (Cover c : OtauTV.getContext().getStorage().getChannels())
			if (c.getName().equals(name)) return c;
		// The error carries the missing name, so a failed lookup says which channel was absent.
		throw new AssertionError(name);
	}

	private static void assertPlays(String url) {
		// Drains the started-activity queue, so it must be the first read after the play tap.
		assertEquals(NexPlayerTVActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertEquals(url, NexPlayerManager.getInstance().getUrl());
		assertEquals("acsm.ott.example:80", NexPlayerManager.getInstance().getVcas());
	}

	private Channels openChannels(MainActivity home) throws Exception {
		home.findViewById(R.id.menu_chan).performClick();
		Channels channels = follow(Channels.class);
		// Lets the new screen's posted work run, so its pager has children before shown() or
		// centred() read it.
		idle();
		return channels;
	}

	@Test
	public void homeCarouselsPageAndTheCentredCoverOpensItsInfoPage() throws Exception {
		MainActivity home = startApp();
		// Five channels on the home carousel, in any order because shown() sorts.
		assertEquals(sorted("Новости 24", "Дала ТВ", "Кино Плюс", "Спорт Арена", "Музыка ТВ"), shown(home.channelPager));
		// category 1 of the VODs, all years
		assertEquals(sorted("Весёлый аул", "Перевал", "Новый берег"), shown(home.vodPager));

		// Pages one step right, so the cover that was centred is now at next - 1, left of the
		// centre.
		int next = home.channelPager.getCurrentItem() + 1;
		swipeTo(home.channelPager, next);
		assertEquals(next, home.channelPager.getCurrentItem());
		// Drops intents from start-up, so the null check below sees only the off-centre tap.
		lastStarted();
		page(home.channelPager, next - 1).findViewById(R.id.content).performClick();
		assertNull("a cover off the centre opens nothing", lastStarted());
		page(home.channelPager, next).findViewById(R.id.content).performClick();
		Intent info = lastStarted();
		assertEquals(ChannelInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(centred(home.channelPager), ((Cover) info.getSerializableExtra("cover")).getName());

		page(home.vodPager, home.vodPager.getCurrentItem()).findViewById(R.id.content).performClick();
		info = lastStarted();
		assertEquals(VideoInfo.class.getName(), info.getComponent().getClassName());
		assertEquals(centred(home.vodPager), ((Cover) info.getSerializableExtra("cover")).getName());
	}

	@Test
	public void aRecreatedHomeScreenStillOpensTheCentredCover() throws Exception {
		startApp();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// the system recreates the screen, as on a rotation, with the covers' fragments
		MainActivity home = screen.recreate().visible().get();
		idle();
		// Drains intents from building the screens, so the check below sees only the tap.
		lastStarted();
		page(home.channelPager, home.channelPager.getCurrentItem()).findViewById(R.id.content).performClick();
		assertEquals(ChannelInfo.class.getName(), lastStarted().getComponent().getClassName());
	}

	@Test
	public void guestFiltersChannelsAndPlaysWithoutThePvrButton() throws Exception {
		Channels channels = openChannels(startApp());
		// A guest gets no PVR button at all, not a disabled one.
		assertEquals(View.GONE, channels.findViewById(R.id.pvr_order_btn_chan).getVisibility());

		// The spinner's positions follow Channels.channelsCategoriesIds, so indexOf turns category
		// id 2 into the position to select.
		select(channels.channels_category_sp, Channels.channelsCategoriesIds.indexOf(2));
		assertEquals(sorted("Кино Плюс", "Музыка ТВ"), shown(channels.pager));

		// "Детские" has no channels: a toast, the full list and the first entry again
		select(channels.channels_category_sp, Channels.channelsCategoriesIds.indexOf(4));
		assertEquals(channels.getString(R.string.category_empty_chan), ShadowToast.getTextOfLatestToast());
		assertEquals(sorted("Новости 24", "Дала ТВ", "Кино Плюс", "Спорт Арена", "Музыка ТВ"), shown(channels.pager));
		// After an empty category the spinner is put back on position 0, so the full list and its
		// first entry return.
		assertEquals(0, channels.channels_category_sp.getSelectedItemPosition());

		// a guest plays any channel
		channels.findViewById(R.id.play_btn_chan).performClick();
		// The stream checked is the one of whichever cover is centred after the reset.
		assertPlays(channelNamed(centred(channels.pager)).getStreamURL());
	}

	@Test
	public void subscriberIsSentToTheAccountForAnUnsubscribedChannelAndHasThePvrList() throws Exception {
		Channels channels = openChannels(logIn("demo@example.com", "demo1234"));
		// Logged in, the same button is shown.
		assertEquals(View.VISIBLE, channels.findViewById(R.id.pvr_order_btn_chan).getVisibility());

		// "Спорт Арена" is only in the pack the subscriber lacks
		select(channels.channels_category_sp, Channels.channelsCategoriesIds.indexOf(3));
		assertEquals("Спорт Арена", centred(channels.pager));
		// Drops intents left from login and opening the screen, so the null below proves the
		// unsubscribed play started nothing.
		lastStarted();
		channels.findViewById(R.id.play_btn_chan).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(channels.getString(R.string.channel_not_subscribed), shadowOf(alert).getMessage().toString());
		assertNull(lastStarted());
		// Accepting the not-subscribed alert leads to the account screen; only the positive button
		// is pressed here.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(AccountActivity.class.getName(), lastStarted().getComponent().getClassName());

		// Category 1 holds channels the subscriber's pack covers, so play goes straight to the
		// player.
		select(channels.channels_category_sp, Channels.channelsCategoriesIds.indexOf(1));
		channels.findViewById(R.id.play_btn_chan).performClick();
		assertPlays(channelNamed(centred(channels.pager)).getStreamURL());

		channels.findViewById(R.id.pvr_order_btn_chan).performClick();
		assertEquals(PvrListActivity.class.getName(), lastStarted().getComponent().getClassName());
		// Opening the PVR list also finishes the Channels screen.
		assertTrue(channels.isFinishing());
	}

	@Test
	public void videoFiltersByCategoryYearAndSeriesAndResetsOnAnEmptyResult() throws Exception {
		MainActivity home = startApp();
		home.findViewById(R.id.menu_vod).performClick();
		Video video = follow(Video.class);
		idle();
		// The Video screen's unfiltered list has eight covers, more than the three the home VOD
		// carousel shows.
		List<String> all = sorted("Немое кино", "Старый город", "Весёлый аул", "Перевал", "Караван", "Новый берег",
				"Степные истории", "Город огней");
		assertEquals(all, shown(video.pager));
		// Position 0 of the category spinner is the "all" entry, not a category from the server.
		assertEquals(video.getString(R.string.genre_all), video.vod_category_sp.getItemAtPosition(0));

		select(video.vod_category_sp, Video.vodCategoriesIds.indexOf(2));
		assertEquals(sorted("Старый город", "Перевал", "Новый берег"), shown(video.pager));
		// Year position 6 is the last range; with category 2 it leaves one cover.
		select(video.vod_years_sp, 6);
		assertEquals(sorted("Новый берег"), shown(video.pager));

		// "Сериалы" is added for the SVODs
		int series = Video.vodCategoriesIds.indexOf(9);
		assertEquals("Сериалы", video.vod_category_sp.getItemAtPosition(series));
		select(video.vod_category_sp, series);
		assertEquals(sorted("Степные истории", "Город огней"), shown(video.pager));

		// no documentary after 2010: a toast, then both filters and the carousel reset
		select(video.vod_category_sp, Video.vodCategoriesIds.indexOf(4));
		assertEquals(video.getString(R.string.category_empty_vod), ShadowToast.getTextOfLatestToast());
		assertEquals(all, shown(video.pager));
		assertEquals(0, video.vod_category_sp.getSelectedItemPosition());
		assertEquals(0, video.vod_years_sp.getSelectedItemPosition());

		// the same through the year filter: the only documentary is from before 1920
		select(video.vod_category_sp, Video.vodCategoriesIds.indexOf(4));
		assertEquals(sorted("Немое кино"), shown(video.pager));
		// Clears the toast from the earlier empty category, which has the same text, so the check
		// below can only pass on a new toast from this year selection.
		ShadowToast.reset();
		select(video.vod_years_sp, 3);
		assertEquals(video.getString(R.string.category_empty_vod), ShadowToast.getTextOfLatestToast());
		assertEquals(all, shown(video.pager));
		// Only the category is checked here, since the year filter was the one just changed.
		assertEquals(0, video.vod_category_sp.getSelectedItemPosition());
	}

	@Test
	public void coverStorageFiltersCategoriesAndYearRanges() throws Exception {
		startApp();
		CoverStorage storage = OtauTV.getContext().getStorage();
		// Row y holds the covers expected for year-range position y with category 0; row 0 is
		// every cover, so category 0 with range 0 filters nothing.
		String[][] byYearRange = {
				{"Немое кино", "Старый город", "Весёлый аул", "Перевал", "Караван", "Новый берег", "Степные истории", "Город огней"},
				{"Немое кино"}, {"Старый город"}, {"Весёлый аул"}, {"Перевал"}, {"Караван"},
				{"Новый берег", "Степные истории", "Город огней"}};
		for (int y = 0; y < byYearRange.length; y++)
			assertEquals("years " + y, sorted(byYearRange[y]), names(storage.getFilteredVods(0, y)));
		// Category -1 with range 0 also returns the whole VOD list.
		assertEquals(names(storage.getVods()), names(storage.getFilteredVods(-1, 0)));
		assertEquals(sorted("Степные истории", "Город огней"), names(storage.getFilteredVods(9, 0)));
		assertEquals(sorted("Весёлый аул", "Караван"), names(storage.getFilteredVods(3, 0)));
		assertEquals(sorted("Кино Плюс", "Музыка ТВ"), names(storage.getFilteredChannels(2)));
		// For channels category 0 matches nothing, unlike the VOD filter above, where category 0
		// keeps everything.
		assertTrue(storage.getFilteredChannels(0).isEmpty());
	}

	/**
	 * Sorted so list order from storage does not affect the comparisons.
	 */
	private static List<String> names(List<Cover> covers) {
		List<String> names = new ArrayList<>();
		for (Cover c : covers) names.add(c.getName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void longChannelListWrapsAndEveryPageMapsToTheCoverItShows() throws Exception {
		MainActivity home = startApp();
		CoverStorage storage = OtauTV.getContext().getStorage();
		ArrayList<Cover> longList = new ArrayList<>();
		// Three copies of the five channels give fifteen covers, enough for the carousel to wrap.
		for (int i = 0; i < 3; i++) longList.addAll(storage.getChannels());
		storage.setChannels(longList);
		// The pager starts on MainActivity.FIRST_PAGE, not on 0, leaving room to page left of the
		// first cover.
		int first = MainActivity.FIRST_PAGE, size = longList.size();

		Channels channels = openChannels(home);
		ViewPager pager = channels.pager;
		assertEquals(first, pager.getCurrentItem());
		// left of the first cover wraps to the last one
		swipeTo(pager, first - 1);
		// With size 15, a swipe left from first lands on first + 14, the page that shows the last
		// cover.
		assertEquals(first + size - 1, pager.getCurrentItem());
		assertEquals(longList.get(size - 1).getName(), centred(pager));
		// right of the last cover shows the first one again, and play plays it
		swipeTo(pager, first + size);
		// Page first + size is past the last cover and shows cover 0 again.
		assertEquals(longList.get(0).getName(), centred(pager));
		channels.findViewById(R.id.play_btn_chan).performClick();
		assertPlays(longList.get(0).getStreamURL());

		CarouselPagerAdapter adapter = channels.adapter;
		// Checks every page the adapter reports: with position set to p, the real index the
		// adapter derives must point at the same cover that page p's fragment was given in its
		// arguments.
		for (int p = 0; p < adapter.getCount(); p++) {
			adapter.position = p;
			Cover onPage = (Cover) adapter.getItem(p).getArguments().getSerializable("cover");
			assertEquals("page " + p, onPage, adapter.getData(adapter.getSelectedItemRealPosition()));
		}
	}
}
