package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kz.fenvovan.otautv.Model.Cover.ChannelCover;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.Member;
import kz.fenvovan.otautv.Model.Subscription;
import kz.fenvovan.otautv.UI.Cabinet.ConfirmUserFragment;
import kz.fenvovan.otautv.UI.Cabinet.OrderHistoryActivity;
import kz.fenvovan.otautv.UI.InfoPages.ChannelPackFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscriber logged in here has two members: the first with PIN 1234 and level 18, and the
 * second, "Ребёнок", with PIN 5678.
 */
public class CabinetTest extends AppTest {

	/** Logs in, then taps the menu's "News" item as a logged-in user does. */
	private AccountActivity openCabinet() throws Exception {
		// When logged in, the menu's news item opens the account screen; as a guest the same item
		// leads to the login screen, as the first test shows.
		MainActivity home = logIn("demo@example.com", "demo1234");
		home.findViewById(R.id.menu_news).performClick();
		return follow(AccountActivity.class);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog fragment the cabinet shows under that tag, once it has its view. */
	private static DialogFragment dialog(AccountActivity account, String tag) throws Exception {
		// show() commits a fragment transaction that runs on the main looper, so idle first or the
		// tag lookup misses it.
		idle();
		DialogFragment f = (DialogFragment) account.getFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		// A non-null view means the dialog's layout has been created, which the field helpers
		// need.
		assertNotNull(f.getView());
		return f;
	}

	/** Types the password into the confirm dialog and presses its button. */
	private static ConfirmUserFragment confirm(AccountActivity account, String password) throws Exception {
		// The gate is found by tag each time, so a second call on a gate left open after a wrong
		// password types into the same dialog.
		ConfirmUserFragment confirm = (ConfirmUserFragment) dialog(account, "confirmUser");
		confirm.password.setText(password);
		confirm.getView().findViewById(R.id.confirm_button).performClick();
		idle();
		return confirm;
	}

	/**
	 * Throws if the id is not in the dialog's layout.
	 */
	private static String text(DialogFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	private static void type(DialogFragment f, int id, String text) {
		((EditText) f.getView().findViewById(id)).setText(text);
	}

	/**
	 * Resolves a string resource, so tests compare with what the app shows whatever the locale.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Null, not empty, once logged out, as the first test checks.
	 */
	private static List<Member> members() {
		return OtauTV.getContext().getUser_2().getMembers();
	}

	private static void waitForToast(final int id) throws Exception {
		// Polls because the validation and server replies that raise these toasts may come back on
		// the looper later.
		waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting lets the next waitForToast with the same text, such as short_pin in the add
		// and edit dialogs, wait for a fresh toast instead of passing on this one.
		ShadowToast.reset();
	}

	@Test
	public void cabinetShowsLoginBalanceMembersAndLogoutStartsAsGuest() throws Exception {
		final AccountActivity account = openCabinet();
		// the server sends this whole balance as 5000
		waitFor(() -> ((TextView) account.findViewById(R.id.balance_text)).getText().toString().contains("5000.0"));
		// The greeting carries the login name.
		assertTrue(((TextView) account.findViewById(R.id.hello_text)).getText().toString().contains("demo@example.com"));
		ListView list = (ListView) account.findViewById(R.id.members_list);
		// Two members from the server; position 1 is the child.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ребёнок", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		// Logout restarts the app from StartActivity, which then opens the home screen again.
		account.findViewById(R.id.logout_button).performClick();
		follow(StartActivity.class);
		MainActivity home = follow(MainActivity.class);
		assertFalse(OtauTV.getContext().getUser_2().isLoggedIn());
		assertNull(OtauTV.getContext().getUser_2().getUsername());
		// nothing of the last subscriber's members (and their PINs) is left for the next login
		assertNull(members());
		home.findViewById(R.id.menu_news).performClick();
		// Only succeeds if the guest state is real: the same menu item now leads to the login
		// screen.
		follow(kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity.class);
	}

	@Test
	public void wrongPasswordKeepsTheGateShutAndTheRightOneGoesOnByMode() throws Exception {
		AccountActivity account = openCabinet();
		ListView list = (ListView) account.findViewById(R.id.members_list);
		// Position 1 is the second member; the tap first shows the password gate, not the member
		// dialog.
		list.performItemClick(null, 1, 0);
		ConfirmUserFragment gate = confirm(account, "wrong");
		assertEquals(string(R.string.wrong_username_or_password_error), ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the gate open, does not set the edit flag and opens no member
		// dialog.
		assertTrue(gate.getDialog().isShowing());
		assertFalse(OtauTV.getContext().getUser_2().getAuthToEdit());
		assertNull(account.getFragmentManager().findFragmentByTag("member"));

		confirm(account, "demo1234");
		// The right password removes the gate before the member dialog is shown.
		assertFalse(gate.isAdded());
		DialogFragment member = dialog(account, "member");
		assertEquals("Ребёнок", text(member, R.id.change_member_name_field));
		// The member dialog shows the member's PIN in clear.
		assertEquals("5678", text(member, R.id.member_pin));

		// a tap on another menu item shuts the gate again
		account.findViewById(R.id.menu_main).performClick();
		// Any other menu tap clears the authorisation, so the next gated action asks again.
		assertFalse(OtauTV.getContext().getUser_2().getAuthToEdit());

		// payment is not gated in the cabinet; its mode still leads to the payment dialog
		new ConfirmUserFragment(account, OtauTV.SHOW_PAYMENT, null).show(account.getFragmentManager(), "confirmUser");
		confirm(account, "demo1234");
		dialog(account, "PaymentFragment");
	}

	@Test
	public void addedAndEditedMembersReachTheServerAndTheList() throws Exception {
		final AccountActivity account = openCabinet();
		final ListView list = (ListView) account.findViewById(R.id.members_list);
		// Adding a member is gated as well.
		account.findViewById(R.id.add_member_button).performClick();
		confirm(account, "demo1234");
		DialogFragment add = dialog(account, "addMember");
		type(add, R.id.add_member_name, "Гость");
		type(add, R.id.add_member_pin, "4321");
		type(add, R.id.add_member_limit, "500");
		((Spinner) add.getView().findViewById(R.id.add_member_parental_control_level)).setSelection(2);
		add.getView().findViewById(R.id.add_member_ok_button).performClick();
		// The new member is sent to the server first, so the list grows only once the reply
		// arrives.
		waitFor(() -> list.getAdapter().getCount() == 3);
		Member guest = members().get(2);
		assertEquals("Гость", guest.getName());
		// The server gives the new member id 3, after the two existing ones.
		assertEquals(3, (int) guest.getId());
		assertEquals("4321", guest.getPin());
		assertEquals(500, guest.getSpendLimit());
		assertEquals(12, guest.getParentControl());
		assertFalse(add.isAdded());

		// still authorised: a member tap opens the edit dialog at once
		list.performItemClick(null, 1, 0);
		DialogFragment edit = dialog(account, "member");
		type(edit, R.id.change_member_name_field, "Дочь");
		type(edit, R.id.member_pin, "2468");
		type(edit, R.id.member_limit, "700");
		((Spinner) edit.getView().findViewById(R.id.member_parental_control_level)).setSelection(3);
		edit.getView().findViewById(R.id.member_ok_button).performClick();
		// Waits for the success toast, since the edit is only applied to the stored member after
		// the server answers.
		waitForToast(R.string.member_edit_success);
		Member child = members().get(1);
		assertEquals("Дочь", child.getName());
		assertEquals("2468", child.getPin());
		assertEquals(700, child.getSpendLimit());
		assertEquals(16, child.getParentControl());
		assertEquals("Дочь", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
	}

	@Test
	public void memberPinsMustHaveFourDigitsAndBelongToNoOtherMember() throws Exception {
		final AccountActivity account = openCabinet();
		account.findViewById(R.id.add_member_button).performClick();
		confirm(account, "demo1234");
		DialogFragment add = dialog(account, "addMember");
		type(add, R.id.add_member_name, "Гость");
		View ok = add.getView().findViewById(R.id.add_member_ok_button);
		// The checks run in order: PIN length, then PIN clash, then an empty name; each field is
		// fixed in turn so each error shows on its own.
		type(add, R.id.add_member_pin, "12");
		ok.performClick();
		waitForToast(R.string.short_pin);
		// 5678 is the second member's PIN, so a new member cannot take it.
		type(add, R.id.add_member_pin, "5678");
		ok.performClick();
		waitForToast(R.string.same_pin);
		type(add, R.id.add_member_pin, "4321");
		type(add, R.id.add_member_name, "");
		ok.performClick();
		waitForToast(R.string.empty_name);
		// No failed attempt reached the list, and the add dialog stays open for another try.
		assertEquals(2, members().size());
		assertTrue(add.isAdded());
		// the untouched limit label means no limit, the first level "all"
		type(add, R.id.add_member_name, "Гость");
		ok.performClick();
		waitFor(() -> members().size() == 3);
		// An empty limit field gives -1, and the first level entry also gives -1.
		assertEquals(-1, members().get(2).getSpendLimit());
		assertEquals(-1, members().get(2).getParentControl());

		ListView list = (ListView) account.findViewById(R.id.members_list);
		// Position 0 is the first member, whose PIN is 1234.
		list.performItemClick(null, 0, 0);
		DialogFragment edit = dialog(account, "member");
		View save = edit.getView().findViewById(R.id.member_ok_button);
		type(edit, R.id.member_pin, "567");
		save.performClick();
		waitForToast(R.string.short_pin);
		// 4321 now belongs to the member just added.
		type(edit, R.id.member_pin, "4321");
		save.performClick();
		waitForToast(R.string.same_pin);
		// A refused edit leaves the stored PIN as it was.
		assertEquals("1234", members().get(0).getPin());
		// the member's own PIN, unchanged, is no clash; the level left alone stays 18
		type(edit, R.id.member_pin, "1234");
		type(edit, R.id.member_limit, "100");
		save.performClick();
		waitForToast(R.string.member_edit_success);
		assertEquals(100, members().get(0).getSpendLimit());
		// The level spinner left at the member's own value keeps 18, not the -1 an untouched add
		// dialog gives.
		assertEquals(18, members().get(0).getParentControl());
	}

	@Test
	public void paymentDialogOpensItsTwoLinks() throws Exception {
		AccountActivity account = openCabinet();
		account.findViewById(R.id.payment_button).performClick();
		DialogFragment payment = dialog(account, "PaymentFragment");
		// Buttons and link strings are paired by index.
		int[] buttons = {R.id.qiwi_button, R.id.kazkom_button};
		int[] links = {R.string.payment_qiwi, R.string.payment_kazkom};
		for (int i = 0; i < 2; i++) {
			payment.getView().findViewById(buttons[i]).performClick();
			// Each tap wraps a VIEW intent for the link in a chooser; one intent is taken off the
			// queue per tap.
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(string(links[i]), view.getDataString());
		}
	}

	private static ChannelCover channel(int id) {
		for (Cover c : OtauTV.getContext().getStorage().getChannels())
			if (((ChannelCover) c).getId() == id) return (ChannelCover) c;
		return null;
	}

	/** Waits until the pack pane shows that pack with its channels loaded. */
	private static ChannelPackFragment pack(final SubscriptionsActivity subs, final String name) throws Exception {
		// A one-slot array so the lambda can hand the pane it found back to the method.
		final ChannelPackFragment[] pane = new ChannelPackFragment[1];
		waitFor(() -> {
			pane[0] = (ChannelPackFragment) subs.getSupportFragmentManager().findFragmentById(R.id.subscription_detail);
			// The pane counts only once it shows the named pack and its channel list has an
			// adapter, meaning that pack's channels have loaded.
			return pane[0] != null && pane[0].getView() != null && pane[0].getSubscription().getName().equals(name)
					&& ((ListView) pane[0].getView().findViewById(R.id.channels_list)).getAdapter() != null;
		});
		return pane[0];
	}

	private static void confirmAlert() {
		// Presses the positive button of the newest alert, then idles so its click handler's
		// posted work runs.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void subscribeAndUnsubscribeChangeTheServerAndTheChannels() throws Exception {
		AccountActivity account = openCabinet();
		// Channel 3 is only in the premium pack, which the subscriber lacks at first.
		assertFalse(channel(3).isSubscribed);
		account.findViewById(R.id.subscriptions_button).performClick();
		confirm(account, "demo1234");
		final SubscriptionsActivity subs = follow(SubscriptionsActivity.class);
		ChannelPackFragment basic = pack(subs, "Базовый");
		// the screen loads its packs in onCreate and again in onResume: let both end, as they do before a user taps
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) idle();
		ExpandableListView list = (ExpandableListView) subs.findViewById(R.id.subscriptions_list);
		// One group holding two packs, the basic one and the premium one.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		ListView chans = (ListView) basic.getView().findViewById(R.id.channels_list);
		// The basic pack has three channels, 1, 2 and 5, as the unsubscribe check below shows.
		assertEquals(3, chans.getAdapter().getCount());
		assertEquals(View.VISIBLE, basic.getView().findViewById(R.id.unsubscribe_button).getVisibility());

		// In the expanded group, flat position 0 is the group header, 1 its first child and 2 its
		// second, the premium pack.
		list.performItemClick(null, 2, 0);
		final ChannelPackFragment premium = pack(subs, "Премиум");
		assertEquals(2, ((ListView) premium.getView().findViewById(R.id.channels_list)).getAdapter().getCount());
		premium.getView().findViewById(R.id.subscribe_button).performClick();
		// The confirmation names the pack's price.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2000"));
		confirmAlert();
		// Channels 3 and 4 are the premium pack's; both turn subscribed once the server has
		// answered.
		waitFor(() -> channel(3).isSubscribed && channel(4).isSubscribed);
		assertTrue(premium.getSubscription().isSubscribed());
		assertEquals(View.VISIBLE, premium.getView().findViewById(R.id.unsubscribe_button).getVisibility());
		assertTrue(((Subscription) list.getExpandableListAdapter().getChild(0, 1)).isSubscribed());

		// Flat position 1 is the basic pack again.
		list.performItemClick(null, 1, 0);
		ChannelPackFragment again = pack(subs, "Базовый");
		again.getView().findViewById(R.id.unsubscribe_button).performClick();
		confirmAlert();
		waitFor(() -> !channel(1).isSubscribed);
		assertFalse(channel(2).isSubscribed || channel(5).isSubscribed);
		// Channel 3 stays subscribed after leaving the basic pack because the premium pack still
		// covers it.
		assertTrue(channel(3).isSubscribed);
		assertFalse(again.getSubscription().isSubscribed());
		assertFalse(((Subscription) list.getExpandableListAdapter().getChild(0, 0)).isSubscribed());
		// The pane swaps its unsubscribe button for a subscribe button.
		assertEquals(View.VISIBLE, again.getView().findViewById(R.id.subscribe_button).getVisibility());
	}

	@Test
	public void aPackPaneOutlivesARecreationAndLeavingBeforeItsChannelsLoad() throws Exception {
		logIn("demo@example.com", "demo1234");
		// Built straight away, since login is done and the gate sits only on the cabinet's button.
		ActivityController<SubscriptionsActivity> screen = Robolectric.buildActivity(SubscriptionsActivity.class).setup();
		pack(screen.get(), "Базовый");
		// the system recreates the screen, as on a rotation
		SubscriptionsActivity subs = screen.recreate().visible().get();
		// Lets requests from both the old and the recreated screen finish before the pane is
		// checked.
		settle();
		assertEquals(3, ((ListView) pack(subs, "Базовый").getView().findViewById(R.id.channels_list)).getAdapter().getCount());
		// the screen is left while the channels of "Премиум" are on their way (the stand-in
		// answers once its lock is free)
		synchronized (servers) {
			((ExpandableListView) subs.findViewById(R.id.subscriptions_list)).performItemClick(null, 2, 0);
			// Runs the pane change now, so the premium pack's channel request starts while the
			// screen is alive and the lock is held.
			subs.getSupportFragmentManager().executePendingTransactions();
			screen.pause().stop().destroy();
		}
		// The held reply now arrives for a destroyed screen; the test passes as long as nothing
		// throws.
		settle();
	}

	@Test
	public void subscriptionsWithoutThePackGroupShowAnEmptyList() throws Exception {
		// The path is relative to the working directory the tests run in.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
		// Changes the first service group's id to 2, so the data no longer has the group the
		// screen lists packs from.
		data.getJSONArray("serviceGroups").getJSONObject(0).put("id", 2);
		File file = File.createTempFile("data", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stubs.data", file.getPath());
		try {
			servers.reset();
			AccountActivity account = openCabinet();
			account.findViewById(R.id.subscriptions_button).performClick();
			confirm(account, "demo1234");
			final SubscriptionsActivity subs = follow(SubscriptionsActivity.class);
			final ExpandableListView list = (ExpandableListView) subs.findViewById(R.id.subscriptions_list);
			// Waits for the load to finish, shown by the adapter being set and the progress view
			// hidden, so the empty count is final.
			waitFor(() -> list.getExpandableListAdapter() != null && subs.findViewById(R.id.subs_progress).getVisibility() == View.GONE);
			assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		} finally {
			// Clears the property and deletes the file even on failure, so later tests see the
			// usual data.
			System.clearProperty("stubs.data");
			file.delete();
		}
	}

	@Test
	public void memberDialogComesBackWhenTheSystemRecreatesTheCabinet() throws Exception {
		openCabinet();
		// A second cabinet built directly; the authorisation still comes from the confirm below.
		ActivityController<AccountActivity> cabinet = Robolectric.buildActivity(AccountActivity.class).setup();
		ListView list = (ListView) cabinet.get().findViewById(R.id.members_list);
		list.performItemClick(null, 1, 0);
		confirm(cabinet.get(), "demo1234");
		dialog(cabinet.get(), "member");
		cabinet.recreate();
		// After recreation the member dialog is found again under its tag, still filled with the
		// member's name.
		assertEquals("Ребёнок", text(dialog(cabinet.get(), "member"), R.id.change_member_name_field));
	}

	@Test
	public void orderHistoryShowsTheOrdersTheServerHoldsForAMonth() throws Exception {
		// a zone 12 hours from UTC, on the side where the orders' local time is 12 hours or less
		// from a day's change
		TimeZone zone = TimeZone.getDefault();
		// At 09:00 UTC this picks GMT+12, making local time 21:00; at 15:00 UTC it picks GMT-12,
		// making local time 03:00.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "GMT+12:00" : "GMT-12:00"));
		try {
			orderHistory();
		} finally {
			// Restores the zone whatever the outcome, since the default is shared by every later
			// test.
			TimeZone.setDefault(zone);
		}
	}

	private void orderHistory() throws Exception {
		AccountActivity account = openCabinet();
		account.findViewById(R.id.purchase_history_button).performClick();
		confirm(account, "demo1234");
		final OrderHistoryActivity history = follow(OrderHistoryActivity.class);
		ListView months = (ListView) history.findViewById(R.id.months_list);
		// The months list always offers twelve entries.
		assertEquals(12, months.getAdapter().getCount());
		// nothing was ordered this month: "no orders"
		waitFor(() -> history.findViewById(R.id.orders_none) != null
				&& history.findViewById(R.id.orders_none).getVisibility() == View.VISIBLE);

		// the stand-in's orders are 40 and 70 days old
		Calendar now = Calendar.getInstance(), then = Calendar.getInstance();
		then.add(Calendar.DAY_OF_MONTH, -40);
		// Months from then back to now, across a year change too: now in January and then in the
		// previous December gives 1 * 12 + 0 - 11 = 1.
		int back = (now.get(Calendar.YEAR) - then.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
		Calendar older = Calendar.getInstance();
		older.add(Calendar.DAY_OF_MONTH, -70);
		final int expected = older.get(Calendar.MONTH) == then.get(Calendar.MONTH) ? 2 : 1;
		// The months list is indexed from the current month, so position back is the month 40 days
		// ago.
		months.performItemClick(null, back, 0);
		final ListView[] orders = new ListView[1];
		// Polls until the orders for that month have loaded and the count matches.
		waitFor(() -> {
			orders[0] = (ListView) history.findViewById(R.id.orders_list);
			return orders[0] != null && orders[0].getAdapter() != null && orders[0].getAdapter().getCount() == expected;
		});
		// The first row is the 40-day-old order.
		String[] row = (String[]) orders[0].getAdapter().getItem(0);
		assertEquals("Перевал", row[0]);
		assertTrue(row[1], row[1].startsWith("Главный - 300 "));
		// The date is formatted in the default zone set above, so it matches the day the app
		// shows.
		assertTrue(row[1], row[1].endsWith(" - " + new SimpleDateFormat("dd.MM.yyyy").format(then.getTime())));

		// Back on the first month shown leaves the screen, before that month's orders come (the
		// stand-in answers once its lock is free)
		synchronized (servers) {
			// A fresh screen opens on the current month and asks for its orders, and the lock
			// holds the reply back.
			ActivityController<OrderHistoryActivity> fresh = Robolectric.buildActivity(OrderHistoryActivity.class).setup();
			fresh.get().onBackPressed();
			assertTrue(fresh.get().isFinishing());
			// Destroyed while that first month's reply is still held.
			fresh.pause().stop().destroy();
		}
		// Lets the held reply arrive after the screen is gone.
		settle();
	}
}
