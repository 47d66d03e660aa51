/*
 * Checks two screens through Robolectric: the EULA activity, opened by EulaActivity.show from the
 * home screen, and the video player, built straight from an intent. The EULA test reads the
 * expected texts from the home activity's resources and presses the buttons. It gathers the
 * callback answers in a static list that outlives each test, so the list is cleared first. The
 * player test passes a url extra with escaped slashes and checks what the VideoView shadow
 * received.
 */
package kz.fenvovan.otautv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.belnevel.mediaapp.EulaActivity;
import com.belnevel.mediaapp.EulaCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 23 (the EULA screen, started by its caller) and 24 (VideoPlayerActivity with a "url"). */
public class EulaVideoPlayerTest extends AppTest {

	/**
	 * Static so that every Answer handed to the EULA screen records into one list, in the order
	 * the callbacks fire.
	 */
	static final List<String> answers = new ArrayList<>();

	static class Answer implements EulaCallback {
		public void onEulaAgree() { answers.add("agree"); }
		public void onEulaCancel() { answers.add("cancel"); }
	}

	/**
	 * Opens the EULA with request code 0, a fresh recorder and the given agreed flag, then returns
	 * the EulaActivity instance that follow yields.
	 */
	private EulaActivity showEula(MainActivity home, boolean alreadyAgreed) throws Exception {
		EulaActivity.show(home, 0, new Answer(), false, alreadyAgreed, "https://www.tvservice.example/oferta");
		return follow(EulaActivity.class);
	}

	@Test
	public void eulaShowsTheMainActivitysStringsAndAnswersTheCallback() throws Exception {
		answers.clear();
		MainActivity home = startApp();
		EulaActivity eula = showEula(home, false);
		assertEquals(home.getString(R.string.subscription_rules_title),
				((TextView) eula.findViewById(R.id.com_tangible_games_eula_header_text)).getText().toString());
		assertEquals("https://www.tvservice.example/oferta",
				shadowOf((WebView) eula.findViewById(R.id.com_tangible_games_eula_webview)).getLastLoadedUrl());
		Button agree = (Button) eula.findViewById(R.id.com_tangible_games_eula_button_agree);
		assertEquals(home.getString(R.string.subscription_rules_agree), agree.getText().toString());
		assertEquals(home.getString(R.string.subscription_rules_cancel),
				((Button) eula.findViewById(R.id.com_tangible_games_eula_button_cancel)).getText().toString());
		agree.performClick();
		assertTrue(eula.isFinishing());

		// Shown again as already agreed: the agree button is gone and the cancel button reads as a
		// close button, whose click reports "cancel".
		eula = showEula(home, true);
		assertEquals(View.GONE, eula.findViewById(R.id.com_tangible_games_eula_button_agree).getVisibility());
		Button close = (Button) eula.findViewById(R.id.com_tangible_games_eula_button_cancel);
		assertEquals(home.getString(R.string.subscription_rules_close), close.getText().toString());
		close.performClick();
		assertTrue(eula.isFinishing());
		// One agree from the first showing and one cancel from the second, in that order.
		assertEquals(List.of("agree", "cancel"), answers);
	}

	@Test
	public void videoPlayerPlaysTheUrlExtra() {
		// The Java literal keeps each backslash, so the extra holds "\/" pairs; the expected URI
		// below has plain slashes, so the player must unescape them before it hands the address to
		// the VideoView.
		Intent intent = new Intent().putExtra("url", "https:\\/\\/vod.streaming.example:9898/vod/301/playlist.m3u8");
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
		assertEquals("https://vod.streaming.example:9898/vod/301/playlist.m3u8", video.getVideoURIString());
		// START is the shadow's state once playback has been started on the view.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
