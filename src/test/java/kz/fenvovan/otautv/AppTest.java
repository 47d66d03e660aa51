package kz.fenvovan.otautv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kz.fenvovan.otautv.Networking.Helpers.FeaturedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/**
 * Runs the app as a user does, from StartActivity, against the stand-in servers on 127.0.0.1.
 * Robolectric only records started activities: follow() builds the one the app started last.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServers servers;

	@Before
	public void freshApp() throws Exception {
		servers = StubServers.start();
		servers.reset();
		// the sandbox keeps statics between tests: point them at this test's application
		Field context = OtauTV.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, RuntimeEnvironment.getApplication());
		FeaturedRequest.store = null;
	}

	/**
	 * Lets the tasks still queued on AsyncTask's serial executor end before the sandbox drops this
	 * test's main looper: a Waiter whose requests never get their onPostExecute spins for ever and
	 * holds the executor that the next test's requests need.
	 */
	@After
	public void finishQueuedTasks() throws Exception {
		CountDownLatch reached = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(reached::countDown);
		waitFor(() -> reached.getCount() == 0);
	}

	/** Lets the requests queued so far end, then runs the main looper for a second so that their answers come back. */
	protected void settle() throws Exception {
		finishQueuedTasks();
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (requests finish on background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits until the app starts an activity of that class, then creates it from the intent. */
	protected static <T extends Activity> T follow(final Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(type.getName())) next[0] = intent;
			return next[0] != null;
		});
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}

	/** Starts the app and returns the home screen it reaches. */
	protected MainActivity startApp() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		return follow(MainActivity.class);
	}

	/** Logs in through the login screen as the stand-in's subscriber, then reaches the home screen. */
	protected MainActivity logIn(String login, String password) throws Exception {
		startApp();
		kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity screen =
				Robolectric.buildActivity(kz.fenvovan.otautv.UI.Cabinet.Login.LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_field)).setText(login);
		((EditText) screen.findViewById(R.id.password_field)).setText(password);
		screen.findViewById(R.id.login_button).performClick();
		follow(StartActivity.class);
		return follow(MainActivity.class);
	}
}
