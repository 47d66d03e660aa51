// The README's start command: starts the stand-in servers and the app from its launcher under Robolectric, then prints what the screen it reaches shows.
package stubs.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kz.fenvovan.otautv.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
		long end = System.currentTimeMillis() + 30000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	/** Prints the texts on the screen, each under the name of the carousel or view group that holds it. */
	private static void print(View view, String where) {
		if (view.getId() != View.NO_ID && view instanceof ViewGroup && !where.endsWith("pager")) {
			try {
				where = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
			}
		}
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println(where + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), where);
	}
}
