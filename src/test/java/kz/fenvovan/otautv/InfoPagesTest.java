/*
 * Drives the channel info page, the VOD info page and the PVR order list after logging in as the
 * demo account. Each scenario taps through the UI and types PINs into the dialogs the page opens.
 * It then checks the url given to the player, the statistics block the servers received and the
 * balance, which BalanceRequest fetches again each time. Where a scenario checks the balance
 * before buying, it is 5000.0, so each purchase shows as an exact difference. The helpers keep the
 * order the asynchronous pages need: wait for content, tap, idle the main looper, then wait for
 * the player or the statistics.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlaza.app.nexplayertv.NexPlayerManager;
import com.lanlaza.app.nexplayertv.NexPlayerTVActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Model.OrderPvrItem;
import kz.fenvovan.otautv.Model.Program;
import kz.fenvovan.otautv.Networking.Api.BalanceRequest;
import kz.fenvovan.otautv.Networking.Api.EditMemberRequest;
import kz.fenvovan.otautv.Networking.Helpers.ValuedRunnable;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7: channel info with its guide and recordings, VOD info with buying and episodes, the PVR list. */
public class InfoPagesTest extends AppTest {

	/**
	 * Millisecond spans; HOUR is also the slack allowed when checking the guide's ends.
	 */
	static final long HOUR = 3600000L, DAY = 24 * HOUR;
	static final String DEMO = "demo@example.com", PASSWORD = "demo1234";

	@Test
	public void channelInfoShowsTheGuidePlaysLiveAndShares() throws Exception {
		ChannelInfo page = channel();
		ListView guide = (ListView) page.findViewById(R.id.programme);
		long now = System.currentTimeMillis();
		ArrayList<Program> prog = ChannelInfo.prog;
		assertNotNull(prog);
		assertEquals(prog.size(), guide.getAdapter().getCount());
		// The guide should reach about a day back and a day ahead: its first start lies within an
		// hour of now minus 24 h, its last end within an hour of now plus 24 h.
		assertTrue(Math.abs(prog.get(0).rawStartTime - (now - DAY)) <= HOUR);
		assertTrue(Math.abs(prog.get(prog.size() - 1).rawEndTime - (now + DAY)) <= HOUR);
		int cur = current(prog);
		// The programme on now is white and bold, the one before it white and plain, the one after
		// it grey; this needs the current programme to have a neighbour on each side.
		assertRow(guide, cur, Color.WHITE, true);
		assertRow(guide, cur - 1, Color.WHITE, false);
		assertRow(guide, cur + 1, Color.GRAY, false);

		page.findViewById(R.id.play_button).performClick();
		assertEquals(cover(1).getStreamURL(), playerUrl());
		// First statistics post: its live block names channel 1 and the programme on now.
		JSONObject live = stats(0, "live");
		assertEquals(1, live.getInt("ch"));
		assertEquals(prog.get(cur).id, live.getInt("prog"));

		assertEquals("Я смотрю Новости 24: " + prog.get(cur).name + " в приложении OtauTV", share(page));
	}

	@Test
	public void aRecordingIsOrderedWithAMemberPin() throws Exception {
		ChannelInfo page = channel();
		ArrayList<Program> prog = ChannelInfo.prog;
		int past = find(prog, "Утренние новости", true), future = find(prog, "Экономика", false);

		AlertDialog dialog = tap(page, past);
		assertEquals("Стоимость: 50 ₸", message(dialog));
		// An empty PIN and a wrong PIN only toast, and member PIN 5678 is refused for the
		// investigation programme by parental control; none of these charges, so the balance stays
		// 5000.0.
		enter(dialog, "");
		assertEquals("Введите PIN-код", toast());
		enter(tap(page, past), "0000");
		assertEquals("Неверный PIN-код", toast());
		enter(tap(page, find(prog, "Расследование", true)), "5678");
		assertEquals("Просмотр запрещён родительским контролем", toast());
		assertEquals("5000.0", balance());

		// a past programme with a price: ordered under TSTV, committed, then played
		enter(tap(page, past), "1234");
		// The url is the NPVR playlist from the programme's start, and the 50 paid leaves 5000.0 -
		// 50 = 4950.0.
		String url = playerUrl();
		assertTrue(url, url.contains("GetNPVRPlayList") && url.contains("&startTime=" + prog.get(past).startTime));
		assertEquals(prog.get(past).id, stats(0, "pvr").getInt("prog"));
		assertEquals("4950.0", balance());

		// a future one is ordered as a recording at its PVR price
		dialog = tap(page, future);
		assertEquals("Стоимость: 100 ₸", message(dialog));
		enter(dialog, "1234");
		// The confirmation toast is polled with waitFor rather than read straight after enter.
		waitFor(() -> "Запись заказана".equals(toast()));
	}

	@Test
	public void pinRulesOfRecordings() throws Exception {
		ChannelInfo page = channel();
		ArrayList<Program> prog = ChannelInfo.prog;
		int pastInquiry = find(prog, "Расследование", true);

		// playing shows the highest price other than PVR; ordering shows the PVR price
		AlertDialog dialog = tap(page, pastInquiry);
		assertEquals("Стоимость: 80 ₸", message(dialog));
		// The negative button closes the dialog without a PIN, so nothing is played or charged
		// before the next tap.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialog = tap(page, find(prog, "Расследование", false));
		assertEquals("Стоимость: 120 ₸", message(dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// a recording without prices plays at once, unordered
		int weather = find(prog, "Погода", true);
		enter(tap(page, weather), "1234");
		Program p = prog.get(weather);
		// The url ends with curPos equal to startTime, so playback begins at the start; with no
		// price the balance is unchanged.
		assertTrue(playerUrl().endsWith("&startTime=" + p.startTime + "&endTime=" + p.endTime + "&curPos=" + p.startTime));
		assertEquals("5000.0", balance());

		// a member whose parental level is "all" (-1) may watch any recording
		final boolean[] saved = {false};
		// Sets member 2 to PIN 5678, name and level -1 on the server; the loop below sets the same
		// level on the member held by OtauTV's user, so both copies agree before the next tap.
		new EditMemberRequest(new Handler(), () -> saved[0] = true, 2, "5678", "Ребёнок", 300, -1).execute();
		waitFor(() -> saved[0]);
		for (Member m : OtauTV.getContext().getUser_2().getMembers()) if (m.getId() == 2) m.setParentControl(-1);
		enter(tap(page, pastInquiry), "5678");
		assertTrue(playerUrl().contains("GetNPVRPlayList"));
		// The same member now plays the investigation at its playing price: 5000.0 - 80 = 4920.0.
		assertEquals("4920.0", balance());

		// with no programme on now, a tap on a past programme still asks the PIN to play it
		Field current = ChannelInfo.class.getDeclaredField("currentProg");
		// setAccessible lets the test set and read currentProg whatever its declared access.
		current.setAccessible(true);
		int cur = current(prog);
		ArrayList<Program> gap = new ArrayList<>(prog);
		// Removing the current programme leaves nothing on now; after updateProgList with that
		// list, currentProg must stay null.
		gap.remove(cur);
		current.set(page, null);
		page.updateProgList(gap);
		assertEquals(null, current.get(page));
		dialog = tap(page, find(gap, "Утренние новости", true));
		assertEquals("Стоимость: 50 ₸", message(dialog));
	}

	@Test
	public void aVodIsBoughtWithAMemberPinAndPlayed() throws Exception {
		logIn(DEMO, PASSWORD);
		VideoInfo page = open(VideoInfo.class, 303);
		// The pricing matrix becomes visible once the film's prices are shown, so the text checks
		// wait for it.
		waitFor(() -> page.findViewById(R.id.vod_pricing_matrix).getVisibility() == View.VISIBLE);
		assertEquals("Весёлый аул", text(page, R.id.name));
		assertEquals("Страна: KZ 1966", text(page, R.id.year_and_country));
		assertEquals("Режиссёр: Б. Омаров", text(page, R.id.director));
		assertEquals("Продолжительность: 1 ч 20 мин", text(page, R.id.duration));
		assertEquals(View.GONE, page.findViewById(R.id.play_vk_buttons).getVisibility());
		Spinner prices = (Spinner) page.findViewById(R.id.vod_pricing);
		assertEquals(2, prices.getAdapter().getCount());
		// Picks the second of the two prices; the drop from 5000.0 to 4750.0 below shows that it
		// costs 250.
		prices.setSelection(1);

		page.findViewById(R.id.vod_buy_button).performClick();
		enter(ShadowAlertDialog.getLatestAlertDialog(), "1234");
		waitFor(() -> page.findViewById(R.id.rent_till).getVisibility() == View.VISIBLE);
		String till = text(page, R.id.rent_till);
		// Two digits, two digits and four digits for the date, then a time with seconds and the
		// bracketed time-zone note.
		assertTrue(till, till.matches("Доступно до \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(время Казахстана\\)"));
		// After the purchase the price matrix is hidden and the rent-until line takes its place.
		assertEquals(View.GONE, page.findViewById(R.id.vod_pricing_matrix).getVisibility());
		assertEquals("4750.0", balance());

		page.findViewById(R.id.play_button).performClick();
		assertEquals("https://vod.streaming.example:9898/vod/303/playlist.m3u8", playerUrl());
		// First statistics post: the vod block names asset 303.
		assertEquals(303, stats(0, "vod").getInt("asset"));
		assertEquals("Я смотрю Весёлый аул в приложении OtauTV", share(page));

		// a member below the film's parental level is refused
		VideoInfo adult = open(VideoInfo.class, 302);
		waitFor(() -> adult.findViewById(R.id.vod_pricing_matrix).getVisibility() == View.VISIBLE);
		adult.findViewById(R.id.vod_buy_button).performClick();
		// The member PIN is refused for film 302, so the balance stays at 4750.0.
		enter(ShadowAlertDialog.getLatestAlertDialog(), "5678");
		assertEquals("Просмотр запрещён родительским контролем", toast());
		assertEquals("4750.0", balance());
	}

	@Test
	public void episodesOfASeriesAreListedAndPlay() throws Exception {
		logIn(DEMO, PASSWORD);
		VideoInfo page = open(VideoInfo.class, 901);
		ViewPager pager = (ViewPager) page.findViewById(R.id.eps_pager);
		// Waits until the pager holds three episode pages and the play row is shown.
		waitFor(() -> pager.getChildCount() == 3 && page.findViewById(R.id.play_vk_buttons).getVisibility() == View.VISIBLE);
		Map<String, View> episodes = new HashMap<>();
		for (int i = 0; i < 3; i++) {
			View ep = pager.getChildAt(i);
			// Keyed by episode name, a space and season, for example "Буран 1"; set comparison
			// leaves the pager's child order unchecked.
			episodes.put(((TextView) ep.findViewById(R.id.ep_name)).getText() + " " + ((TextView) ep.findViewById(R.id.ep_season)).getText(), ep);
		}
		assertEquals(new HashSet<>(Arrays.asList("Начало 1", "Буран 1", "Возвращение 2")), episodes.keySet());

		episodes.get("Буран 1").performClick();
		// An episode plays its own file under the series path, and the first post reports file
		// 9012.
		assertEquals("https://vod.streaming.example:9898/svod/901/9012/playlist.m3u8", playerUrl());
		assertEquals(9012, stats(0, "svod").getInt("file"));

		// the series' own play button reports its first episode
		page.findViewById(R.id.play_button).performClick();
		assertEquals("https://vod.streaming.example:9898/svod/901/playlist.m3u8", playerUrl());
		// Second post (index 1): the series button reports asset 901 with its first episode, file
		// 9011.
		JSONObject svod = stats(1, "svod");
		assertEquals(901, svod.getInt("asset"));
		assertEquals(9011, svod.getInt("file"));

		// an entry without a season number is left out, and the others are listed
		VideoInfo other = open(VideoInfo.class, 902);
		ViewPager otherPager = (ViewPager) other.findViewById(R.id.eps_pager);
		// Only the count is checked here: two episode pages must appear for series 902.
		waitFor(() -> otherPager.getChildCount() == 2);
	}

	@Test
	public void pvrListPlaysAPaidAndCommitsAnUnpaidRecording() throws Exception {
		MainActivity home = logIn(DEMO, PASSWORD);
		// The PVR order button is reached through the channels screen and must be visible for the
		// demo account.
		home.findViewById(R.id.menu_chan).performClick();
		View button = follow(Channels.class).findViewById(R.id.pvr_order_btn_chan);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		PvrListActivity page = follow(PvrListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.pvr_list);
		// The adapter is set only once the orders are loaded; before that getCount would be called
		// on null.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.pvr_orders_none).getVisibility());
		// Rows format their dates in the default locale, so the expected text uses the same
		// pattern and locale.
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
		for (int i = 0; i < 2; i++) {
			OrderPvrItem item = (OrderPvrItem) list.getAdapter().getItem(i);
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(item.titleStr, ((TextView) row.findViewById(R.id.order_pvr_title)).getText().toString());
			assertEquals("Заказал: Главный Срок: " + f.format(item.startTime) + " - " + f.format(item.expiryTime),
					((TextView) row.findViewById(R.id.order_pvr_detail)).getText().toString());
		}
		// The demo orders hold one paid and one unpaid recording, at indexes 0 and 1.
		OrderPvrItem paid = (OrderPvrItem) list.getAdapter().getItem(0), unpaid = (OrderPvrItem) list.getAdapter().getItem(1);
		assertTrue(paid.isPaid && !unpaid.isPaid);

		list.performItemClick(null, 0, 0);
		assertEquals(paid.srcAssetFile, playerUrl());
		assertEquals(paid.programId, stats(0, "pvr").getInt("prog"));
		// A paid order plays its file with no charge.
		assertEquals("5000.0", balance());

		list.performItemClick(null, 1, 0);
		assertEquals(unpaid.srcAssetFile, playerUrl());
		assertEquals(unpaid.programId, stats(1, "pvr").getInt("prog"));
		// An unpaid order is charged its price; with a price of 100 this reads "4900.0", the
		// double formatting the balance text also uses.
		assertEquals(String.valueOf(5000.0 - unpaid.price), balance());
	}

	/** Starts an info page the way a cover tap does, with the stored cover of that id. */
	private static <T extends Activity> T open(Class<T> page, int id) {
		// Clears the static guide left by an earlier page, so an earlier test's guide cannot pass
		// for this page's.
		ChannelInfo.prog = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("cover", cover(id));
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/**
	 * Searches the stored channels first and then the VODs, returning the first cover with that
	 * id, so if a channel and a VOD shared an id the channel would be returned.
	 */
	private static Cover cover(int id) {
		ArrayList<Cover> covers = new ArrayList<>(OtauTV.getContext().getStorage().getChannels());
		covers.addAll(OtauTV.getContext().getStorage().getVods());
		for (Cover c : covers) if (c.getId() == id) return c;
		throw new AssertionError("no cover " + id);
	}

	/** Channel 1's info page, logged in, once its guide is shown. */
	private ChannelInfo channel() throws Exception {
		logIn(DEMO, PASSWORD);
		ChannelInfo page = open(ChannelInfo.class, 1);
		// The guide adapter is set once the programmes are loaded, which the tests need before
		// tapping.
		waitFor(() -> ((ListView) page.findViewById(R.id.programme)).getAdapter() != null);
		return page;
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static int current(ArrayList<Program> prog) {
		long now = System.currentTimeMillis();
		// Strict comparisons: a programme that starts or ends exactly at now does not count;
		// throws if no programme covers now.
		for (int i = 0; i < prog.size(); i++) if (prog.get(i).rawStartTime < now && now < prog.get(i).rawEndTime) return i;
		throw new AssertionError("nothing on now");
	}

	/** The latest programme of that name that has started (past) or the first still to come. */
	private static int find(ArrayList<Program> prog, String name, boolean past) {
		long now = System.currentTimeMillis();
		// Past means the programme ended before now, and found keeps being overwritten so the
		// highest matching index wins; future means it starts after now, and the loop stops at the
		// first. A programme on now matches neither.
		int found = -1;
		for (int i = 0; i < prog.size(); i++)
			if (prog.get(i).name.equals(name) && (past ? prog.get(i).rawEndTime < now : prog.get(i).rawStartTime > now)) {
				found = i;
				if (!past) break;
			}
		assertTrue(name, found >= 0);
		return found;
	}

	private static void assertRow(ListView guide, int position, int color, boolean bold) {
		TextView name = (TextView) guide.getAdapter().getView(position, null, guide).findViewById(R.id.prog_name);
		assertEquals(color, name.getCurrentTextColor());
		assertEquals(bold, name.getTypeface() != null && (name.getTypeface().getStyle() & Typeface.BOLD) != 0);
	}

	/** Taps a programme of the guide and returns the PIN dialog it opens. */
	private static AlertDialog tap(ChannelInfo page, int position) {
		// The earlier latest dialog is kept so that a dialog left from a previous tap is not taken
		// for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) page.findViewById(R.id.programme)).performItemClick(null, position, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog != before && dialog.isShowing());
		return dialog;
	}

	private static void enter(AlertDialog dialog, String pin) {
		((EditText) shadowOf(dialog).getView()).setText(pin);
		// The dialog's custom view is the PIN field; after the positive click, idling the main
		// looper runs posted work such as toasts before callers read them.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the player to be started and returns the url it was given. */
	private static String playerUrl() throws Exception {
		// getNextStartedActivity removes each intent it returns, so any activity started before
		// the player is dropped and polling goes on until the player's intent appears.
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(NexPlayerTVActivity.class.getName());
		});
		// The url is read from the NexPlayerManager singleton, not from the intent.
		return NexPlayerManager.getInstance().getUrl();
	}

	/** The block of that media type in the statistics received at that index. */
	private JSONObject stats(int index, String media) throws Exception {
		// index counts statistics bodies in arrival order; waits until one more than index have
		// arrived, then takes the first object of the array under that media key.
		waitFor(() -> servers.statistics().size() > index);
		return new JSONObject(servers.statistics().get(index)).getJSONArray(media).getJSONObject(0);
	}

	private static String balance() throws Exception {
		final String[] balance = new String[1];
		// The request runs asynchronously; its result comes back through the runnable into a
		// one-element array that waitFor polls, as text such as "5000.0".
		new BalanceRequest(new Handler(), new ValuedRunnable<String>() {
			@Override
			public void run() {
				balance[0] = getResult();
			}
		}).execute();
		waitFor(() -> balance[0] != null);
		return balance[0];
	}

	/** Taps share and returns the shared text. */
	private static String share(FragmentActivity page) throws Exception {
		page.findViewById(R.id.vk_button).performClick();
		// Idling lets the dialog fragment's transaction run so findFragmentByTag can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
		assertNotNull(dialog);
		String message = message((AlertDialog) dialog.getDialog());
		// The last line must name the site string; only the text before the first newline is
		// returned for comparison.
		assertTrue(message, message.endsWith("\nOtauTV: " + page.getString(R.string.www_galam)));
		return message.substring(0, message.indexOf('\n'));
	}

	private static String toast() {
		// Text of the latest toast shown, or null if none was.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
