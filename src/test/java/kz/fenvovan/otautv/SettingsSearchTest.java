/*
 * Tests the settings screen's links, language switch and help pager, and the search screen, each
 * reached from the home activity that startApp returns. Links and mail are checked by unwrapping
 * the chooser intent the app starts. The language test follows the restart through StartActivity
 * to a new MainActivity and reads a menu label to tell which strings are in force. Because that
 * test changes the process default locale, the locale captured when the test instance is created
 * is put back after each test.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.InfoPages.ChannelInfo;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;
import kz.fenvovan.otautv.UI.Search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsSearchTest extends AppTest {

	/**
	 * JUnit creates a new instance for each test, so this holds the default locale from just
	 * before that test.
	 */
	private final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	private Settings openSettings() throws Exception {
		MainActivity home = startApp();
		home.findViewById(R.id.menu_set).performClick();
		Settings settings = follow(Settings.class);
		// Idling lets work posted while Settings opened finish before its views are read.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	/** The app's next started intent, unwrapped from its chooser. */
	private static Intent nextChosen() {
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each link is wrapped in a chooser; if nothing was started, chooser is null and this line
		// throws.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void aboutPageLinksAndMailReachTheirIntents() throws Exception {
		Settings settings = openSettings();
		int[] links = {R.id.vk, R.id.fb, R.id.site, R.id.oferta_button};
		int[] sites = {R.string.www_vk, R.string.www_fb, R.string.www_site, R.string.oferta_www};
		for (int i = 0; i < links.length; i++) {
			settings.findViewById(links[i]).performClick();
			Intent view = nextChosen();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Each button opens the address in its paired string resource, matched by index.
			assertEquals(settings.getString(sites[i]), view.getDataString());
		}
		settings.findViewById(R.id.mail_button).performClick();
		Intent mail = nextChosen();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail goes to the email string resource as its first recipient.
		assertEquals(settings.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Chooses a language in Settings, then follows the app's restart to its home screen. */
	private MainActivity chooseLanguage(int position) throws Exception {
		Settings settings = openSettings();
		settings.findViewById(R.id.change_lang_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView langs = (ListView) settings.findViewById(R.id.lang_list);
		// the languages of the string resources: res/values, Russian, and res/values-kk, Kazakh
		assertEquals(2, langs.getAdapter().getCount());
		assertEquals("Қазақша", langs.getAdapter().getItem(1));
		// Passes the row's view; the position also serves as the id.
		langs.performItemClick(langs.getChildAt(position), position, position);
		// Choosing a language restarts the app through StartActivity and then MainActivity.
		follow(StartActivity.class);
		return follow(MainActivity.class);
	}

	private static String menuMain(MainActivity home) {
		return ((TextView) home.findViewById(R.id.menu_main)).getText().toString();
	}

	@Test
	public void chosenLanguageIsAppliedAndKeptOverARestart() throws Exception {
		MainActivity home = chooseLanguage(1);
		// The choice is kept as "lang" in the private "settings" preferences.
		assertEquals("kk", home.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("lang", null));
		assertEquals("Басты бет", menuMain(home));

		// a new run starts with the device's language until the kept one is applied again
		Resources app = RuntimeEnvironment.getApplication().getResources();
		Configuration english = new Configuration(app.getConfiguration());
		english.setLocale(Locale.US);
		app.updateConfiguration(english, app.getDisplayMetrics());
		Locale.setDefault(Locale.US);
		home = startApp();
		// startApp must apply the kept "kk" again, in the default locale and in the menu strings.
		assertEquals("kk", Locale.getDefault().getLanguage());
		assertEquals("Басты бет", menuMain(home));

		// and Russian brings the Russian screens back
		assertEquals("Главная", menuMain(chooseLanguage(0)));
	}

	/** The image of a help page, found by the tag FragmentPagerAdapter gives its fragment. */
	private static android.view.View page(HelpActivity help, int position) {
		// FragmentPagerAdapter tags fragments "android:switcher:" + pager id + ":" + position; a
		// page not yet created has no fragment, so page 7 is read only after the pager moves there
		// and the looper idles.
		return help.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.help_pager + ":" + position)
				.getView().findViewById(R.id.help_item);
	}

	@Test
	public void helpPagerLastPageClosesHelp() throws Exception {
		Settings settings = openSettings();
		settings.findViewById(R.id.help_button).performClick();
		// Opening help finishes Settings.
		assertTrue(settings.isFinishing());
		HelpActivity help = follow(HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
		assertEquals(8, pager.getAdapter().getCount());
		page(help, 0).performClick();
		// A tap on the first page keeps help open; only a tap on the last page closes it.
		assertFalse(help.isFinishing());
		pager.setCurrentItem(7, false);
		shadowOf(Looper.getMainLooper()).idle();
		page(help, 7).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void searchFromEachIconMatchesNamesAndOpensInfoPages() throws Exception {
		MainActivity home = startApp();
		home.findViewById(R.id.search_icon).performClick();
		SearchActivity search = follow(SearchActivity.class);
		EditText field = (EditText) search.findViewById(R.id.search_field);
		ListView results = (ListView) search.findViewById(R.id.search_results);

		// Matching ignores case and finds the text within a name: "КИНО" finds "Кино Плюс" (a
		// channel) and "Немое кино" (a VOD), in that order.
		field.setText("КИНО");
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Кино Плюс", results.getAdapter().getItem(0));
		assertEquals("Немое кино", results.getAdapter().getItem(1));
		results.performItemClick(null, 0, 0);
		ChannelInfo channel = follow(ChannelInfo.class);
		assertEquals("Кино Плюс", ((Cover) channel.getIntent().getSerializableExtra("cover")).getName());
		// The second result opens VideoInfo instead of ChannelInfo.
		results.performItemClick(null, 1, 1);
		follow(VideoInfo.class);

		// "город" matches two names, with "Город огней" second.
		field.setText("город");
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Город огней", results.getAdapter().getItem(1));
		field.setText("нет такого");
		assertEquals(0, results.getAdapter().getCount());

		// The Channels and Video screens each have a search icon that opens the search screen too.
		home.findViewById(R.id.menu_chan).performClick();
		follow(Channels.class).findViewById(R.id.search_icon).performClick();
		follow(SearchActivity.class);
		home.findViewById(R.id.menu_vod).performClick();
		follow(Video.class).findViewById(R.id.search_icon).performClick();
		follow(SearchActivity.class);
	}
}
