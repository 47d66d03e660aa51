/*
 * Covers app start and the home carousels, the no-connection alert and its retry, login with wrong
 * and right passwords, the analytics app-view hit, and the cover-image file cache. Shared app
 * state is read through OtauTV.getContext(): storage, tracker and user. servers.setDown makes
 * server requests fail until it is reset. The static texts helper gathers every TextView text
 * under a view, so the carousel checks do not depend on layout.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kz.fenvovan.otautv.Fileworks.ImageCacherST;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.Model.User;
import kz.fenvovan.otautv.Networking.Api.ChannelListRequest;
import kz.fenvovan.otautv.Networking.Api.HouseholdRequest;
import kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 2 (home), 8 (login), 20 (analytics), 21 (cover images) and 22 (error alerts). */
public class StartTest extends AppTest {

	/**
	 * Walks the view tree depth-first, parents before children, and adds to the list it is given
	 * and returns it, so calls nest. Package-private so other tests here can reuse it.
	 */
	static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	@Test
	public void startLoadsTheCatalogueAndShowsItOnTheHomeCarousels() throws Exception {
		MainActivity home = startApp();
		List<Cover> channels = OtauTV.getContext().getStorage().getChannels();
		List<String> onChannels = texts(home.findViewById(R.id.channel_pager), new ArrayList<String>());
		assertTrue(onChannels.contains(channels.get(0).getName()));
		List<String> onVods = texts(home.findViewById(R.id.vod_pager), new ArrayList<String>());
		assertTrue(onVods.contains(OtauTV.getContext().getStorage().getFilteredVods(1, 0).get(0).getName()));
		assertFalse(OtauTV.getContext().getStorage().getVods().isEmpty());
		// the analytics app view went to the tracker
		assertEquals("appview", OtauTV.getContext().getTracker().getHits().get(0).get("t"));
	}

	@Test
	public void aServerFailureShowsTheErrorAlertWhoseOkRetries() throws Exception {
		servers.setDown(true);
		// setup takes StartActivity through create, start and resume while requests fail, which
		// should bring up the alert.
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_inet), shadowOf(alert).getMessage().toString());
		// The servers come back before OK is pressed, so the retry it starts can succeed and reach
		// MainActivity.
		servers.setDown(false);
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(follow(MainActivity.class));
	}

	@Test
	public void aServerFailureBeforeAnyScreenHasOpenedShowsNoAlertAndCrashesNothing() throws Exception {
		servers.setDown(true);
		// The request runs with no screen open. Its result reaches the main looper only when the
		// looper is idled, which is why idle follows the wait.
		ChannelListRequest request = new ChannelListRequest(new Handler());
		request.execute();
		waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndTheRightOneLogsIn() throws Exception {
		startApp();
		// Built after startApp, so the catalogue and user are already loaded when login runs.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_field)).setText("demo@example.com");
		((TextView) login.findViewById(R.id.password_field)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.wrong_username_or_password_error), shadowOf(alert).getMessage().toString());
		// This reference, taken before login, is checked again after it, so the test expects login
		// to update this same User object.
		User user = OtauTV.getContext().getUser_2();
		assertFalse(user.isLoggedIn());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((TextView) login.findViewById(R.id.password_field)).setText("demo1234");
		login.findViewById(R.id.login_button).performClick();
		follow(StartActivity.class);
		follow(MainActivity.class);
		assertTrue(user.isLoggedIn());
		// The demo account has two members.
		assertEquals(2, user.getMembers().size());

		// a caller's follow-up given to the household request runs once the ids are stored
		final boolean[] ran = {false};
		new HouseholdRequest(new Handler(), () -> ran[0] = true).execute();
		waitFor(() -> ran[0]);
	}

	@Test
	public void coverImagesAreCachedAndFilesOlderThanAMonthCleared() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File old = new File(dir, "old.png_26");
		assertTrue(old.createNewFile());
		// 31 days is 31 × 24 × 3600 × 1000 = 2,678,400,000 ms. That exceeds int's 2,147,483,647,
		// hence the L that keeps the product in long.
		old.setLastModified(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
		View screen = startApp().getWindow().getDecorView();
		// covers load their image when first drawn
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		// Waits for a scaled copy named ch<digits>.png_26<width>x<height>; once one exists, the
		// old file must also be gone for the wait to end.
		waitFor(() -> {
			String[] names = dir.list();
			for (String name : names) if (name.matches("ch\\d+\\.png_26\\d+x\\d+")) return !old.exists();
			return false;
		});
		String[] names = dir.list();
		boolean original = false;
		// The unscaled download, without a size suffix, must sit alongside the scaled copy.
		for (String name : names) original |= name.matches("ch\\d+\\.png_26");
		assertTrue("the downloaded original is cached under its own name", original);

		// reading a cached image leaves no file open
		File read = new File(dir, "read.png_26");
		ImageCacherST.getInstance().writeImageToFile(RuntimeEnvironment.getApplication(), read.getName(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(ImageCacherST.getInstance().readImageFromFile(RuntimeEnvironment.getApplication(), read.getName()));
		// /proc/self/fd lists this process's open descriptors as links; none may resolve to the
		// file just read.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(read.getCanonicalPath().equals(fd.getCanonicalPath()));
	}
}
