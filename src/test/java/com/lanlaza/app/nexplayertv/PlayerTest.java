package com.lanlaza.app.nexplayertv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlaza.nexplayerengine.NexCaptionRendererDemo;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kz.fenvovan.otautv.AppTest;
import kz.fenvovan.otautv.Channels;
import kz.fenvovan.otautv.MainActivity;
import kz.fenvovan.otautv.OtauTV;
import kz.fenvovan.otautv.R;
import kz.fenvovan.otautv.Model.Cover.Cover;
import kz.fenvovan.otautv.UI.InfoPages.VideoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Jobs 18 and 19: the player on the engine stand-in from the play buttons, and the viewing statistics. */
public class PlayerTest extends AppTest {

	private static final String VOD = "https://vod.streaming.example:9898/vod/304/playlist.m3u8";

	/**
	 * The player's loading spinner turns forever, and an unpaused Robolectric choreographer runs each
	 * next frame at once, moving the clock on, so idling would never end. Paused, frames (and the
	 * layout traversals whose sync barrier holds back other messages) run only as the clock is run.
	 */
	private static void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Runs the main looper's clock, on which the engine ticks every 500 ms. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs frames until the condition holds (the engine fetches on a background thread). */
	private static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** The player screen the app started last, once its stream plays. */
	private NexPlayerTVActivity followPlayer() throws Exception {
		pauseFrames();
		NexPlayerTVActivity player = follow(NexPlayerTVActivity.class);
		until(() -> player.player.getState() == 3);
		run(100);
		return player;
	}

	/** The player screen on a stream, as a play button leaves NexPlayerManager, once it plays or fails. */
	private NexPlayerTVActivity play(String url) throws Exception {
		NexPlayerManager.getInstance().setUrl(url, "acsm.ott.example:80", "ExampleOperator");
		pauseFrames();
		NexPlayerTVActivity player = Robolectric.buildActivity(NexPlayerTVActivity.class).setup().get();
		until(() -> player.player.getState() == 3 || player.errorOccurred);
		run(100);
		return player;
	}

	private static void press(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void click(View v) {
		assertTrue(v.isEnabled());
		v.performClick();
	}

	/** The buttons of the subtitle popup, opened from the subtitle button. */
	private static List<Button> subtitleChoices(NexPlayerTVActivity player) {
		click(player.subtitleButton);
		return buttons(player.subtitlePopup);
	}

	private static List<Button> buttons(PopupWindow popup) {
		ViewGroup list = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
		List<Button> buttons = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof Button) buttons.add((Button) list.getChildAt(i));
		return buttons;
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	private static List<String> texts(List<Button> buttons) {
		List<String> texts = new ArrayList<>();
		for (Button b : buttons) texts.add(text(b));
		return texts;
	}

	/** The characters that a view draws. */
	private static String drawn(View v) {
		StringBuilder chars = new StringBuilder();
		v.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				chars.append(text, index, count);
			}
		});
		return chars.toString();
	}

	/** The paints with which a view draws its characters. */
	private static List<Paint> drawnPaints(View v) {
		List<Paint> paints = new ArrayList<>();
		v.draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				paints.add(new Paint(paint));
			}
		});
		return paints;
	}

	/** The info page of the VOD that the home screen's carousel shows first. */
	private static VideoInfo openShownVod(MainActivity home) throws Exception {
		home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + home.vodPager.getId() + ":" + home.vodPager.getCurrentItem()).getView()
				.findViewById(R.id.content).performClick();
		return follow(VideoInfo.class);
	}

	@Test
	public void channelPlayButtonPlaysTheStreamWithSubtitlesToItsEnd() throws Exception {
		OtauTV.getContext().setVerimatrixUniqueID(null);
		MainActivity home = startApp();
		home.findViewById(R.id.menu_chan).performClick();
		follow(Channels.class).findViewById(R.id.play_btn_chan).performClick();
		NexPlayerTVActivity player = followPlayer();

		// the stand-in engine refuses the DRM licence: the activity shows it and plays on
		assertEquals(View.VISIBLE, player.infoLayout.getVisibility());
		assertEquals("initVMDRM Fail(DRM licence refused: this stand-in engine has no DRM licence server)", text(player.infoText));
		// the engine's device id reaches the app through UniqueInfo/GetUniqueID
		assertFalse(OtauTV.getContext().getVerimatrixUniqueID().isEmpty());
		assertEquals(new NexPlayer().getUniqueID(player), OtauTV.getContext().getVerimatrixUniqueID());

		assertEquals(View.INVISIBLE, player.loadingLayout.getVisibility());
		assertTrue(player.audioButton.isEnabled());
		assertFalse(player.subtitleButton.isEnabled());

		// the playlist's WebVTT cue, from 1 s to 4 s, holds the channel's name
		String name = null;
		for (Cover c : OtauTV.getContext().getStorage().getChannels())
			if (c.getStreamURL().equals(NexPlayerManager.getInstance().getUrl())) name = c.getName();
		run(1500);
		assertEquals(name, text(player.bottomCaptionView));
		assertTrue(player.subtitleButton.isEnabled());
		run(3000);
		assertEquals("", text(player.bottomCaptionView));

		// the stream is 4 segments of 5 s: at its end the player screen closes
		run(15000);
		assertFalse(player.isFinishing());
		run(1000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void videoInfoPlaySendsTheViewingStatistics() throws Exception {
		VideoInfo info = openShownVod(startApp());
		Cover cover = (Cover) info.getIntent().getSerializableExtra("cover");
		info.findViewById(R.id.play_button).performClick();
		// (a play at the end of an earlier test may still post its live statistics)
		waitFor(() -> servers.statistics().stream().anyMatch(body -> body.contains("\"vod\"")));
		JSONObject stats = null;
		for (String body : servers.statistics())
			if (body.contains("\"vod\"")) stats = new JSONObject(body);
		JSONObject vod = stats.getJSONArray("vod").getJSONObject(0);
		assertEquals(cover.getId(), vod.getInt("asset"));
		assertEquals(cover.getStreamURL(), vod.getString("src"));
		assertEquals("Android", stats.getJSONObject("device").getString("os"));
		// and the stream plays
		assertEquals(cover.getStreamURL(), NexPlayerManager.getInstance().getUrl());
		followPlayer();
	}

	@Test
	public void controlsActOnTheEngine() throws Exception {
		NexPlayerTVActivity player = play(VOD);
		run(2000);
		assertEquals(2000, player.savedPosition);

		click(player.playPauseButton);
		assertEquals(4, player.player.getState());
		run(1000);
		assertEquals(2000, player.savedPosition);
		click(player.playPauseButton);
		assertEquals(3, player.player.getState());

		press(player.fastForwardButton);
		run(500);
		assertEquals(12500, player.savedPosition);
		press(player.rewindButton);
		run(500);
		assertEquals(3000, player.savedPosition);
		// not back before the start
		press(player.rewindButton);
		run(500);
		assertEquals(500, player.savedPosition);

		// a tap on the video hides the controls while playing and shows them again
		player.videoRenderer.performClick();
		assertEquals(View.INVISIBLE, player.controlBar.getVisibility());
		player.videoRenderer.performClick();
		assertEquals(View.VISIBLE, player.controlBar.getVisibility());
	}

	@Test
	public void audioAndSubtitlePickersListThePlaylistsTracks() throws Exception {
		NexPlayerTVActivity player = play(VOD);
		click(player.audioButton);
		AlertDialog audio = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, audio.getListView().getAdapter().getCount());
		assertEquals("Russian", audio.getListView().getAdapter().getItem(0).toString());
		assertEquals("Kazakh", audio.getListView().getAdapter().getItem(1).toString());
		assertEquals(0, audio.getListView().getCheckedItemPosition());
		shadowOf(audio).clickOnItem(1);
		assertFalse(audio.isShowing());

		// subtitles off: the cue is cleared and, played again, not shown
		run(1500);
		List<Button> choices = subtitleChoices(player);
		assertEquals(Arrays.asList("Off", "English", "Kazakh", "TimedMeta Text", "TimedMeta Image"), texts(choices));
		choices.get(0).performClick();
		assertFalse(player.subtitlePopup.isShowing());
		assertEquals("", text(player.bottomCaptionView));
		press(player.rewindButton);
		run(1500);
		assertEquals("", text(player.bottomCaptionView));

		// the playlist's subtitles chosen again: the cue is shown
		subtitleChoices(player).get(1).performClick();
		press(player.rewindButton);
		run(1500);
		assertEquals("Перевал", text(player.bottomCaptionView));
	}

	@Test
	public void engineErrorsShowTheMessageOfTheirCategoryAndReplay() throws Exception {
		NexPlayerTVActivity player = play("https://media.streaming.example:9898/img/vod/vod304.png");
		assertEquals("The content cannot be played back, probably because of an error in the format of the content "
				+ "(0x30001: UNSUPPORTED_CONTENT).", text(player.infoText));

		player.onError(player.player, null);
		run(100);
		assertEquals("onError : Unknown Error!", text(player.infoText));

		// an unreachable stream
		servers.setDown(true);
		player = play(VOD);
		assertEquals(View.VISIBLE, player.infoLayout.getVisibility());
		assertEquals("The content cannot be played back because of a problem with the network or bad URL.  This may be "
				+ "temporary, and trying again later may resolve the problem.\n\n(The playlist could not be fetched from the server)",
				text(player.infoText));
		assertEquals(1, player.player.getState());

		// the stop completion after an error plays the stream again
		servers.setDown(false);
		player.onAsyncCmdComplete(player.player, 8, 0, 0, 0);
		NexPlayerTVActivity replayed = player;
		until(() -> replayed.player.getState() == 3);
		assertFalse(player.errorOccurred);
		assertEquals(View.INVISIBLE, player.loadingLayout.getVisibility());
	}

	@Test
	public void theStreamsTracksAndMetadataReachTheScreen() throws Exception {
		VideoInfo info = openShownVod(startApp());
		info.findViewById(R.id.play_button).performClick();
		NexPlayerTVActivity player = followPlayer();

		// the chosen audio track is the engine's current one: the picker shows it checked
		click(player.audioButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(player.audioButton);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

		// the first cues turn the subtitle and caption buttons on: Kazakh subtitles and caption channel 3 chosen
		run(1500);
		subtitleChoices(player).get(2).performClick();
		click(player.captionButton);
		List<Button> channels = buttons(player.captionPopup);
		assertEquals(Arrays.asList("off", "Channel 1", "Channel 3"), texts(channels));
		channels.get(2).performClick();
		press(player.rewindButton);
		run(1500);
		assertEquals("Перевал (kaz)", text(player.bottomCaptionView));
		assertEquals("Перевал (CC3)", drawn(player.demoCaptionRenderer));

		// the ID3 metadata's text
		List<Button> choices = subtitleChoices(player);
		choices.get(choices.size() - 2).performClick();
		assertEquals("Title: Перевал\nArtist: В. Ким", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aSubtitleCueFromTheEnginesThreadReachesTheScreen() throws Exception {
		NexPlayerTVActivity player = play(VOD);
		assertFalse(player.subtitleButton.isEnabled());
		Throwable[] thrown = new Throwable[1];
		Thread engine = new Thread(() -> {
			try {
				player.onTextRenderRender(player.player, 0, new NexClosedCaption(48, "Перевал".getBytes(StandardCharsets.UTF_8)));
			} catch (Throwable t) {
				thrown[0] = t;
			}
		});
		engine.start();
		engine.join();
		assertNull(thrown[0]);
		run(100);
		assertTrue(player.subtitleButton.isEnabled());
		assertEquals("Перевал", text(player.bottomCaptionView));
	}

	@Test
	public void listenersModifyTheEnginesHttpRequests() throws Exception {
		NexPlayer engine = new NexPlayer();
		// a listener that leaves the request as it is, then one that adds a header
		for (String header : new String[] { null, "X-Test: 1\r\n" })
			engine.setListener((NexPlayer.IListener) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { NexPlayer.IListener.class },
					(proxy, method, args) -> header == null ? null : args[2] + header));
		Field forwarder = NexPlayer.class.getDeclaredField("mForwarder");
		forwarder.setAccessible(true);
		Method modify = forwarder.getType().getMethod("onModifyHttpRequest", NexPlayer.class, int.class, Object.class);
		modify.setAccessible(true);
		assertEquals("GET /vod/304/playlist.m3u8 HTTP/1.1\r\nX-Test: 1\r\n",
				modify.invoke(forwarder.get(engine), engine, 0, "GET /vod/304/playlist.m3u8 HTTP/1.1\r\n"));
	}

	/** (Typefaces, and paints copied, keep their style only in the native graphics.) */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theCaptionRendererDrawsBoldAndTheUniformEdgeAsSet() throws Exception {
		NexCaptionRendererDemo renderer = new NexCaptionRendererDemo(RuntimeEnvironment.getApplication(), 0, 0);
		renderer.setRenderArea(0, 0, 1280, 720);
		renderer.SetData(new NexClosedCaption(20, "A".getBytes(StandardCharsets.UTF_8)));

		// fixed cells in bold: a bold face
		renderer.setBold(true);
		Typeface face = drawnPaints(renderer).get(0).getTypeface();
		assertTrue(face != null && face.isBold());

		// proportional spacing: the uniform edge's outline is drawn only while it is on
		renderer.setBold(false);
		renderer.setMode(1);
		renderer.setUniform(true);
		List<Paint> paints = drawnPaints(renderer);
		assertEquals(2, paints.size());
		assertEquals(Paint.Style.STROKE, paints.get(1).getStyle());
		renderer.setUniform(false);
		assertEquals(1, drawnPaints(renderer).size());
	}
}
