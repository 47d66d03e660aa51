/*
 * Runs a full-screen NexPlayer playback screen. onCreate builds a stack of views over the video
 * renderer: caption layers, a control bar, loading and info panels, and an audio button. It then
 * sets up the player and its NexALFactory, optionally starts VM DRM, and opens the URL taken from
 * NexPlayerManager. The player reports back through the listener methods here, which mostly update
 * shared fields such as contentInfo, currentClosedCaption and id3Info and then post small tasks to
 * the static uiHandler. onAsyncCmdComplete drives the open–start–reopen cycle, and the url and
 * errorOccurred fields, set by onEndOfContent and onError, decide whether a later completion
 * replays, reconnects or finishes the activity. Caption-channel and text-stream popups are built
 * on demand above their control-bar buttons, and setScreenMode and setControlsVisible dismiss
 * them.
 */
package com.lanlaza.app.nexplayertv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanlaza.nexplayerengine.INexPlayerListenerVM;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexCaptionRendererDemo;
import com.lanlaza.nexplayerengine.NexCaptionRendererForTimedText;
import com.lanlaza.nexplayerengine.NexCaptionRendererForWebVTT;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexEIA708CaptionView;
import com.lanlaza.nexplayerengine.NexEIA708Struct;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexID3TagPicture;
import com.lanlaza.nexplayerengine.NexID3TagText;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexVMOperatorDataSettings;
import com.lanlaza.nexplayerengine.NexVMOutputControlSettings;
import com.lanlaza.nexplayerengine.NexVideoRenderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The activity implements three listener interfaces, so one instance handles player events, VM DRM
 * reports and renderer callbacks. In onCreate it registers itself through player.setListener and
 * videoRenderer.setPostNexPlayerVideoRendererListener.
 */
public final class NexPlayerTVActivity extends Activity
  implements INexPlayerListenerVM, NexPlayer.IListener, NexPlayer.IVideoRendererListener
{
  ControlButton fastForwardButton = null;
  TextView infoView;
  private NexALFactory alFactory;
  float density;
  NexContentInformation contentInfo = null;
  private Button timedMetaTextButton = null;
  private Button timedMetaImageButton = null;

  NexPlayer player = null;
  NexVideoRenderer videoRenderer = null;
  private RelativeLayout videoContainer = null;
  ControlBar controlBar;
  RelativeLayout lowerRightLayout = null;
  /**
   * Holds the position onTime delivers the first time after the controls are shown. positionSaved
   * marks that it has been taken, and setControlsVisible clears that mark when it hides the bar.
   */
  int savedPosition = 0;
  private ImageView spinnerView = null;
  LinearLayout loadingLayout = null;
  TextView loadingText = null;
  /**
   * The same value is passed to both alFactory.init and player.init in onCreate, so changing it
   * here changes both.
   */
  private int initFlags = 48;
  int seekPercent = 0;
  /**
   * Source video size. setScreenMode divides by these in mode 0 and centres them in mode 1. Both
   * start at 0.
   */
  int videoWidth = 0;
  int videoHeight = 0; 
  ControlButton playPauseButton;
  private LinearLayout.LayoutParams buttonLayoutParams = null;
  /**
   * Set by onError. For cmd 8, onAsyncCmdComplete checks it first, so once it is set a ReplayTask
   * is chosen instead of reconnecting.
   */
  boolean errorOccurred;
  /**
   * Read from NexPlayerManager in onCreate and passed to player.open. onEndOfContent sets it to
   * null, and a later cmd 8 completion with no error then finishes the activity instead of
   * reopening.
   */
  private String url; 
  private String vcasId = "";
  private String companyId = "";
  private UniqueInfo uniqueInfo;
  Bitmap pauseBitmap = null;
  Bitmap playBitmap = null;
  private CaptionOverlay captionOverlay = null;
  /**
   * The latest caption object given to onTextRenderRender. showCaptionChannelPopup asks it which
   * channels exist, so that popup relies on at least one caption event having arrived.
   */
  NexClosedCaption currentClosedCaption = null;
  ControlButton captionButton = null;
  private RelativeLayout.LayoutParams centerLayoutParams = null;
  NexCaptionRendererDemo demoCaptionRenderer = null;
  boolean captionAvailable = false;
  /**
   * Starts true because the control bar is added VISIBLE in onCreate. setControlsVisible compares
   * against it so that it fades only on a real change.
   */
  boolean controlsVisible = true;
  boolean positionSaved = false;
  /**
   * While this is true, every async command completion refreshes contentInfo and recounts the
   * audio streams before the command itself is handled.
   */
  private boolean contentInfoNeeded = true;
  /**
   * Last orientation seen by onConfigurationChanged. It starts at 0, so the first portrait or
   * landscape value reported differs from it and is forwarded to the renderer.
   */
  private int orientation;
  ControlButton rewindButton = null;
  RelativeLayout spareLayout;
  TextView subtitleView;
  boolean eia708Received = false;
  NexEIA708CaptionView eia708View = null;
  NexEIA708Struct eia708Struct = null;
  private StreamInfoHolder streamInfoCache = null;
  NexCaptionRendererForTimedText timedTextRenderer = null;
  NexCaptionRendererForWebVTT webVttRenderer = null;
  /**
   * These flags are set the first time a caption of text type 32 (after its 3GPP textbox is read),
   * 37 or 48 reaches onTextRenderRender.
   */
  boolean textboxCoordsSeen = false;
  boolean type37Seen = false;
  boolean type48Seen = false;
  private String pendingMessage = null;
  /**
   * Candidate charsets for plain caption text. currentEncoding starts at the first entry, "UTF-8",
   * and is the charset onTextRenderRender decodes with.
   */
  private String[] encodings = {
    "UTF-8", "EUC-KR", "EUC-JP", "UTF-16" };
  private String currentEncoding = this.encodings[0];
  boolean captionEnabled = true;
  ControlButton subtitleButton = null;
  NexID3TagInformation id3Info = null;
  TextView topCaptionView = null;
  TextView middleCaptionView = null;
  TextView bottomCaptionView = null;
  private ScrollView captionScroll = null;
  ImageView blackOverlay = null;
  private RelativeLayout.LayoutParams overlayLayoutParams = null;
  boolean pausedByUser = false;
  boolean inBackground = false;
  boolean timedMetaImageAvailable = false;
  boolean timedMetaTextAvailable = false;
  TextView infoText = null;
  LinearLayout infoLayout = null;
  ControlButton audioButton = null;
  int selectedAudioIndex = 0;
  PopupWindow subtitlePopup = null;
  PopupWindow captionPopup = null;
  private RelativeLayout backgroundLayout = null;
  Thread workerThread = null;
  int volumeLevel = 0;

  /**
   * Each of the three helpers is handed this activity. The constructor keeps no reference to them.
   */
  public NexPlayerTVActivity() {
    new PlayerBinder(this);
    new ActivityObserver(this);
    new ServiceBinder(this);
  }

  /**
   * Loads the named entry from the class loader's classpath, not from Android resources, copying
   * it into memory in 1 KB chunks before decoding it. Returns null when the entry is absent or
   * BitmapFactory cannot decode the bytes. A read error ends the loop early, and whatever was read
   * is still passed to the decoder.
   */
  private Bitmap loadBitmapResource(String name) {
    Class clz = getClass();
    ClassLoader loader = clz.getClassLoader();
    InputStream is = loader.getResourceAsStream(name);
    ByteArrayOutputStream bout = null;
    if (is != null) {
      bout = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      try {
        while ((count = is.read(buffer)) != -1) {
          bout.write(buffer, 0, count);
          System.out.println("read " + count + " bytes,");
        }
      }
      catch (IOException e)
      {
      }
      finally
      {
        // Closing in finally releases the stream whether the copy loop ended normally or through
        // an IOException.
        try {
          is.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    Bitmap rc = null;
    if (bout != null) {
      byte[] imageData = bout.toByteArray();
      BitmapFactory.Options opts = new BitmapFactory.Options();
      rc = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
    }
    return rc;
  }

  /**
   * Maps a code to a charset name. 1 gives "UTF-16", 32 gives "UTF-16LE", and every other value,
   * for example 0 or 2, falls through to "UTF-8". A new String is returned on each call.
   */
  public static String encodingForCode(int vers)
  {
    if (vers == 1)
      return new String("UTF-16");
    if (vers == 32)
      return new String("UTF-16LE");

    return new String("UTF-8");
  }

  /**
   * Like the status, error and volume helpers below, this changes no view itself. It only queues a
   * task on uiHandler, and Handler.post may be called from any thread.
   */
  private void refreshUi() {
    uiHandler.post(new UiRefreshTask(this));
  }

  // Accepts only levels from -70 to 100.
  private void setVolumeLevel(int level) {
    // Out-of-range levels are dropped: volumeLevel keeps its old value and no task is queued. For
    // example, 150 and -80 change nothing, while -70 and 100 are both accepted.
    if (level >= -70 && level <= 100) {
      this.volumeLevel = level;
      uiHandler.post(new VolumeLevelTask(this));
    }
  }

  private void showErrorMessage(String errorMessage)
  {
    uiHandler.post(new ErrorMessageTask(this, errorMessage));
  }

  /**
   * Opens the stored url and shows the connecting state. onCreate calls it last, and
   * onAsyncCmdComplete calls it again when a cmd 8 completion reconnects.
   */
  void startPlayback()
  {
    // In state 2, a StopPlaybackTask is queued on uiHandler, while open below is called directly
    // on the player without waiting for that task.
    if (this.player.getState() == 2) {
      uiHandler.post(new StopPlaybackTask(this));
    }

    this.player.open(this.url, null, null, 1, 0, 0);

    uiHandler.post(new LoadingStatusTask(this, "LOADING"));

    showStatusMessage("Connecting...");
  }

  /**
   * Builds a vertical list: an "off" button, then a divider and a button for each of channels 1 to
   * 4 that currentClosedCaption reports as available. The list is wrapped in a ScrollView and
   * shown as a focusable popup just above captionButton. Both fields must be set before this is
   * called.
   */
  void showCaptionChannelPopup() {
    ScrollView sv = new ScrollView(this);

    sv.setBackgroundColor(17170445);
    sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    LinearLayout baseLayout = new LinearLayout(this);
    baseLayout.setOrientation(LinearLayout.VERTICAL);
    baseLayout.setBackgroundColor(Color.DKGRAY);

    // Divider thickness is 1 dp rounded to whole pixels. Density 1.5 gives 1.5 + 0.5 = 2.0, which
    // is 2 px, and density 1.0 gives 1 px.
    int divPixels = (int)(getBaseContext().getResources().getDisplayMetrics().density * 1.0F + 0.5F);

    TableRow.LayoutParams divParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    TableRow.LayoutParams vParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divPixels);

    TextView title = new TextView(this);
    title.setText("Select the caption channel :");
    title.setLayoutParams(divParams);
    baseLayout.addView(title);

    Button off = new Button(this);
    off.setText("off");
    baseLayout.addView(off);

    off.setOnClickListener(new CaptionOffListener(this));

    // Only the channels the current caption reports as available get a button.
    for (int channel = 1; channel < 5; channel++) {
      if (this.currentClosedCaption.getAvailableCaptionChannel(channel)) {
        View divider = new View(this);
        divider.setLayoutParams(vParams);
        divider.setBackgroundColor(Color.parseColor("#ffEA5828"));
        baseLayout.addView(divider);

        Button channelButton = new Button(this);
        channelButton.setText("Channel " + channel);
        baseLayout.addView(channelButton);
        channelButton.setOnClickListener(new CaptionChannelListener(this, channel));
      }
    }

    // A new PopupWindow is made on every call and kept in captionPopup, so that setScreenMode and
    // setControlsVisible can find and dismiss it later.
    this.captionPopup = new PopupWindow(this);
    sv.addView(baseLayout);

    this.captionPopup.setContentView(sv);

    this.captionPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // A focusable popup takes key focus, so its buttons can be reached with the directional keys
    // and it receives the Back key.
    this.captionPopup.setFocusable(true);

    Display display = getWindowManager().getDefaultDisplay();

    // The list is measured before it is shown because its height is needed below to place the
    // popup above the button.
    baseLayout.measure(display.getWidth(), display.getHeight());

    int popupHeight = baseLayout.getMeasuredHeight();
    int[] globalOffset = new int[2];
    this.captionButton.getLocationOnScreen(globalOffset);
    Point point = new Point();
    point.x = globalOffset[0];
    point.y = globalOffset[1];

    // An empty BitmapDrawable is set as the popup background. On older Android releases a
    // PopupWindow handles outside touches and Back for dismissal only when it has a background
    // drawable.
    this.captionPopup.setBackgroundDrawable(new BitmapDrawable());

    // NO_GRAVITY makes x and y absolute screen coordinates. Subtracting the measured height puts
    // the popup's bottom edge at the button's top: a button at y 900 and a 300 px popup give y
    // 600.
    this.captionPopup.showAtLocation(baseLayout, Gravity.NO_GRAVITY, point.x, point.y - popupHeight);
  }

  private void showStatusMessage(String statusMessage) {
    uiHandler.post(new StatusTextTask(this, statusMessage));
  }

  // Mode 0 fits the video keeping its aspect ratio, 1 shows it at its original size, 2 stretches it over the view.
  void setScreenMode(int mode) {
    // left stays 0 for mode 2 and for any unknown mode; only modes 0 and 1 compute a horizontal
    // offset.
    int left = 0;
    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    int width = this.videoRenderer.getWidth();
    int height = this.videoRenderer.getHeight();
    // Any open popup is closed before the video area is moved.
    if (this.subtitlePopup != null && this.subtitlePopup.isShowing()) {
      this.subtitlePopup.dismiss();
    }
    if (this.captionPopup != null && this.captionPopup.isShowing()) {
      this.captionPopup.dismiss();
    }
    int top;
    int outHeight;
    int outWidth;
    switch (mode) {
    case 0:
      // The smaller ratio is taken so the whole frame fits. A 640x480 video in a 1920x1080
      // renderer gives min(3.0, 2.25) = 2.25, so the output is 1440x1080 at left (1920 - 1440) / 2
      // = 240 and top 0.
      float scale = Math.min((float) width / this.videoWidth, (float) height / this.videoHeight);
      width = this.videoRenderer.getWidth();
      height = this.videoRenderer.getHeight();
      outWidth = (int)(this.videoWidth * scale);
      outHeight = (int)(scale * this.videoHeight);
      top = (height - outHeight) / 2;
      left = (width - outWidth) / 2;
      break;
    case 1:
      width = this.videoRenderer.getWidth();
      height = this.videoRenderer.getHeight();
      // Mode 1 centres the native size. A 640x480 video in a 1920x1080 renderer gives left 640 and
      // top 300, and a video larger than the renderer gets negative offsets.
      outWidth = this.videoWidth;
      outHeight = this.videoHeight;
      top = (height - this.videoHeight) / 2;
      left = (width - this.videoWidth) / 2;
      break;
    case 2:
      width = this.videoRenderer.getWidth();
      height = this.videoRenderer.getHeight();
      top = 0;
      outHeight = height;
      outWidth = width;
      break;
    default:
      // An unknown mode gives an empty output rectangle at 0,0.
      top = 0;
      outHeight = 0;
      outWidth = 0;
      break;
    }
    // The same rectangle goes to the video renderer and to every caption layer, so captions line
    // up with the picture. The timed-text and WebVTT renderers also receive the full renderer
    // size.
    if (this.videoRenderer != null) {
      this.videoRenderer.setOutputPos(left, top, outWidth, outHeight);
      this.demoCaptionRenderer.setRenderArea(left, top, outWidth, outHeight);
      this.timedTextRenderer.setVideoSizeInformation(outWidth, outHeight, width, height, left, top);
      this.webVttRenderer.setVideoSizeInformation(outWidth, outHeight, width, height, left, top);
      this.eia708View.setDisplayArea(left, top, outWidth, outHeight);
    }
  }

  // Controls stay visible unless the player is playing.
  void setControlsVisible(boolean visible) {
    if (!visible && this.player.getState() != 3) {
      visible = true;
    }
    // Each branch acts only when the requested state differs from controlsVisible, so repeated
    // calls with the same value do not restart the 300 ms fade.
    if (visible && !this.controlsVisible) {
      AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
      fadeIn.setDuration(300L);
      this.controlBar.startAnimation(fadeIn);
      this.controlBar.setVisibility(View.VISIBLE);
      this.controlBar.requestLayout();
      this.lowerRightLayout.startAnimation(fadeIn);
      this.lowerRightLayout.setVisibility(View.VISIBLE);
      this.lowerRightLayout.requestLayout();
    } else if (!visible && this.controlsVisible) {
      AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
      fadeOut.setDuration(300L);
      this.controlBar.startAnimation(fadeOut);
      // INVISIBLE keeps the bar's layout space while hidden. startAnimation
      // runs before the change so the fade is seen.
      this.controlBar.setVisibility(View.INVISIBLE);
      this.controlBar.requestLayout();
      // The popups are anchored above control-bar buttons, so they are closed together with the
      // bar.
      if (this.subtitlePopup != null && this.subtitlePopup.isShowing()) {
        this.subtitlePopup.dismiss();
      }
      if (this.captionPopup != null && this.captionPopup.isShowing()) {
        this.captionPopup.dismiss();
      }
      this.lowerRightLayout.startAnimation(fadeOut);
      this.lowerRightLayout.setVisibility(View.INVISIBLE);
      this.lowerRightLayout.requestLayout();
      // Clearing the mark lets the next onTime after the controls reappear record a fresh
      // savedPosition.
      this.positionSaved = false;
    }
    this.controlsVisible = visible;
  }

  /**
   * Lists the text streams (type 2 in contentInfo) as buttons under an "Off" button. When that
   * metadata has arrived, it also appends the TimedMeta text and image buttons. The list is shown
   * as a popup above subtitleButton, placed the same way as the caption-channel popup.
   */
  public final void showTextStreamDialog() {
    AlertDialog.Builder textStreamDialog = new AlertDialog.Builder(this);
    textStreamDialog.setTitle("Select TextStream");
    int numTextStreams = 0;
    // The first pass counts the text streams so the name and ID arrays below are sized exactly.
    // The second pass fills them in the same order, so textStreamItems[i] and textStreamIds[i]
    // describe the same stream, and each click listener gets the whole ID array plus its index.
    for (int q = 0; q < this.contentInfo.mStreamNum; q++) {
      if (this.contentInfo.mArrStreamInformation[q].mType == 2) {
        numTextStreams++;
      }
    }
    String[] textStreamItems = new String[numTextStreams];
    int[] textStreamIds = new int[numTextStreams];
    int intIndex = 0;
    NexID3TagText streamName;
    for (int p = 0; p < this.contentInfo.mStreamNum; p++) {
      if (this.contentInfo.mArrStreamInformation[p].mType == 2) {
        streamName = this.contentInfo.mArrStreamInformation[p].mName;
        // A stream whose name is null or has no bytes is labelled "unnamed Text". Other names are
        // decoded as UTF-8.
        if ((streamName == null) || (streamName.getTextData() == null) || 
          (streamName.getTextData().length == 0)) {
          textStreamItems[intIndex] = "unnamed Text";
          textStreamIds[intIndex] = this.contentInfo.mArrStreamInformation[p].mID;
        } else {
          try {
            textStreamItems[intIndex] = new String(streamName.getTextData(), 0, streamName.getTextData().length, "UTF-8");
            textStreamIds[intIndex] = this.contentInfo.mArrStreamInformation[p].mID;
          }
          catch (UnsupportedEncodingException e)
          {
          }
        }

        // A disabled stream keeps its entry but is marked. For example, "English" becomes "English
        // (Disabled)".
        if (this.contentInfo.mArrStreamInformation[p].mIsDisabled != 0)
          textStreamItems[intIndex] += " (Disabled)";
        intIndex++;
      }
    }

    ScrollView sv = new ScrollView(this);

    sv.setBackgroundColor(17170445);
    sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    LinearLayout baseLayout = new LinearLayout(this);
    baseLayout.setOrientation(LinearLayout.VERTICAL);
    baseLayout.setBackgroundColor(Color.DKGRAY);

    int divDpi = 1;
    Resources r = getBaseContext().getResources();
    float px = r.getDisplayMetrics().density * divDpi;
    int divPixels = (int)(px + 0.5F);

    TableRow.LayoutParams divParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    TableRow.LayoutParams vParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, divPixels);

    TextView title = new TextView(this);
    title.setText("Select the subtitle channel :");
    title.setLayoutParams(divParams);
    baseLayout.addView(title);

    Button off = new Button(this);
    off.setText("Off");
    baseLayout.addView(off);

    off.setOnClickListener(new SubtitleOffListener(this));

    View divider = new View(this);
    divider.setLayoutParams(vParams);
    divider.setBackgroundColor(Color.parseColor("#ffEA5828"));
    baseLayout.addView(divider);

    for (int i = 0; i < textStreamItems.length; i++)
    {
      Button streamButton = new Button(this);
      streamButton.setText(textStreamItems[i]);
      baseLayout.addView(streamButton);
      streamButton.setOnClickListener(new SubtitleTrackListener(this, textStreamIds, i));
      // The continue skips the divider after the last stream button, so dividers appear only
      // between streams and before the optional TimedMeta entries.
      if (i == textStreamItems.length - 1)
        continue;
      divider = new View(this);
      divider.setLayoutParams(vParams);
      divider.setBackgroundColor(Color.parseColor("#ffEA5828"));
      baseLayout.addView(divider);
    }

    divider = new View(this);
    divider.setLayoutParams(vParams);
    divider.setBackgroundColor(Color.parseColor("#ffEA5828"));
    if (this.timedMetaTextAvailable) {
      baseLayout.addView(divider);
      divider.setVisibility(View.VISIBLE);

      // A view can have only one parent, and these buttons outlive each popup. So each is detached
      // from the previous popup's layout before being added again; addView would otherwise throw
      // IllegalStateException.
      if (this.timedMetaTextButton.getParent() != null) {
        ViewGroup parent = (ViewGroup)this.timedMetaTextButton.getParent();
        parent.removeView(this.timedMetaTextButton);
      }
      baseLayout.addView(this.timedMetaTextButton);
      this.timedMetaTextButton.setVisibility(View.VISIBLE);
    }
    else {
      this.timedMetaTextButton.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }
    divider = new View(this);
    divider.setLayoutParams(vParams);
    divider.setBackgroundColor(Color.parseColor("#ffEA5828"));
    if (this.timedMetaImageAvailable) {
      baseLayout.addView(divider);
      divider.setVisibility(View.VISIBLE);

      if (this.timedMetaImageButton.getParent() != null) {
        ViewGroup parent = (ViewGroup)this.timedMetaImageButton.getParent();
        parent.removeView(this.timedMetaImageButton);
      }
      baseLayout.addView(this.timedMetaImageButton);
      this.timedMetaImageButton.setVisibility(View.VISIBLE);
    } else {
      this.timedMetaImageButton.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }

    this.subtitlePopup = new PopupWindow(this);
    sv.addView(baseLayout);

    this.subtitlePopup.setContentView(sv);

    this.subtitlePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    this.subtitlePopup.setFocusable(true);

    Display display = getWindowManager().getDefaultDisplay();

    baseLayout.measure(display.getWidth(), display.getHeight());

    int popupHeight = baseLayout.getMeasuredHeight();
    int[] globalOffset = new int[2];
    this.subtitleButton.getLocationOnScreen(globalOffset);
    Point point = new Point();
    point.x = globalOffset[0];
    point.y = globalOffset[1];

    this.subtitlePopup.setBackgroundDrawable(new BitmapDrawable());

    this.subtitlePopup.showAtLocation(baseLayout, Gravity.NO_GRAVITY, point.x, point.y - popupHeight);
  }

  /**
   * Created with the no-argument Handler constructor, so it posts to the looper of the thread that
   * first initialises this class. The player callbacks below hand their view changes to tasks
   * posted here.
   */
  static Handler uiHandler = new Handler();

  @Override
  public final void onAsyncCmdComplete(NexPlayer player, int cmd, int result, int param1, int param2) {
    if (this.contentInfoNeeded) {
      this.contentInfo = this.player.getContentInfo();
      if (this.contentInfo != null) {
        int audioStreamIndex = 0;

        for (int i = 0; i < this.contentInfo.mStreamNum; i++) {
          if (this.contentInfo.mArrStreamInformation[i].mType == 0) {
            if (this.contentInfo.mCurrAudioStreamID == this.contentInfo.mArrStreamInformation[i].mID)
            {
              this.selectedAudioIndex = audioStreamIndex;
            }
            audioStreamIndex++;
          }
        }
        if (this.audioButton != null) {
          uiHandler.post(new AudioCountTask(this, audioStreamIndex));
        }
      }
    }
    switch (cmd) {
    case 8:
      // For cmd 8: after an error a ReplayTask is queued. If url is still set, a ReconnectTask is
      // queued and the url is opened again. If onEndOfContent cleared url, the activity finishes.
      if (this.errorOccurred)
        uiHandler.post(new ReplayTask(this));
      else if (this.url != null) {
        uiHandler.post(new ReconnectTask(this));
        startPlayback();
      } else {
        finish();
      }
      break;

    case 1:
    case 2:
      // For cmds 1 and 2: on success playback starts with start(0). Any non-zero result is
      // converted to a NexErrorCode and handled by onError.
      if (result == 0) {
        int msec = this.player.getContentInfoInt(
          1);
        this.player.start(0);
      } else {
        onError(player, NexPlayer.NexErrorCode.fromIntegerValue(result));
      }break;

    case 5:
    case 6:
      // For cmds 5 and 6: the loading indicator is hidden whatever the result, and a non-zero
      // result is reported through onError.
      uiHandler.post(new HideLoadingTask(this));
      if (result != 0) {
        onError(player, 
          NexPlayer.NexErrorCode.fromIntegerValue(result));
      }
      break;

    case 39:
      Log.d("FastPlay", "--------------->NEXPLAYER_ASYNC_CMD_FASTPLAY_START. result:" + result);

      break;

    case 40:
      Log.d("FastPlay", "--------------->NEXPLAYER_ASYNC_CMD_FASTPLAY_STOP. result:" + result);
      break;

    // Cmd 49 only resumes the player. Command codes not listed in this switch are ignored.
    case 49:
      this.player.resume();
      break;
    } 
  }

  @Override
  public final void onAudioRenderCreate(NexPlayer player, int channels, int samplerate)
  {
  }

  @Override
  public final void onAudioRenderDelete(NexPlayer player)
  {
  }

  @Override
  public final void onAudioRenderPrepared(NexPlayer player)
  {
  }

  @Override
  public final void onBuffering(NexPlayer player, int percent) {
    // Status text follows buffering progress, e.g. "Buffering 45%". onBufferingBegin resets it to
    // 0%.
    showStatusMessage(
      "Buffering " + percent + "%");
  }

  @Override
  public final void onBufferingBegin(NexPlayer player) {
    showStatusMessage("Buffering 0%");
  }

  @Override
  public final void onBufferingEnd(NexPlayer player) {
    uiHandler.post(
      new BufferingEndTask(this));
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Only an orientation change is passed to the renderer. Other configuration changes reach just
    // the superclass.
    if (this.orientation != newConfig.orientation) {
      this.orientation = newConfig.orientation;
      this.videoRenderer.onConfigChanged(newConfig);
    }
  }

  @Override
  protected final Dialog onCreateDialog(int id) {
    this.contentInfo = this.player.getContentInfo();
    AlertDialog.Builder builder;
    int currIndex;
    int currentnIndex;
    String[] audioStreamItems;
    int intIndex;
    int cnt;
    switch (id) {
    case 3:
      builder = new AlertDialog.Builder(this);
      builder.setTitle("Select AudioStream");
      currentnIndex = 0;
      cnt = 0;
      // The first pass counts the audio streams and finds where the current one sits among them.
      // If no stream matches the current ID, the first item stays selected.
      for (currIndex = 0; currIndex < this.contentInfo.mStreamNum; currIndex++) {
        if (this.contentInfo.mArrStreamInformation[currIndex].mType != 0)
          continue;
        if (this.contentInfo.mCurrAudioStreamID == this.contentInfo.mArrStreamInformation[currIndex].mID)
        {
          this.selectedAudioIndex = cnt;
          currentnIndex = cnt;
        }
        cnt++;
      }

      audioStreamItems = new String[cnt];
      intIndex = 0;
      for (currIndex = 0; currIndex < this.contentInfo.mStreamNum; currIndex++) {
        NexID3TagText streamName;
        if (this.contentInfo.mArrStreamInformation[currIndex].mType != 0)
        {
          continue;
        }
        streamName = this.contentInfo.mArrStreamInformation[currIndex].mName;
        // Labels follow the text-stream list: UTF-8 names, "unnamed Audio" when there is no name
        // data, and " (Disabled)" appended for disabled streams.
        if ((streamName == null) || (streamName.getTextData() == null) || 
          (streamName.getTextData().length == 0)) {
          audioStreamItems[intIndex] = "unnamed Audio";
        } else {
          try {
            audioStreamItems[intIndex] = new String(streamName.getTextData(), 0, streamName.getTextData().length, "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
          }
        }
        if (this.contentInfo.mArrStreamInformation[currIndex].mIsDisabled != 0)
          audioStreamItems[intIndex] += " (Disabled)";
        intIndex++;
      }

      builder.setSingleChoiceItems(audioStreamItems, currentnIndex, 
        new AudioTrackSelectListener(this)).setNegativeButton("Cancel", new CancelListener(this));

      if (cnt != 0)
        builder.show();
      break;
    }

    return null;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // License setup runs before anything else, and only when LicenseHelper reports no license yet.
    // It is given the app's private data directory built from the package name.
    if (!LicenseHelper.isLicensed()){
      LicenseHelper.init("/data/data/" + getApplicationContext().getPackageName() + "/", getApplicationContext(), 3);
    }

    super.onCreate(savedInstanceState);
    super.setTheme(android.R.style.Theme_Holo);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The no-title feature must be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // The screen stays on during playback.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The URL, the two DRM IDs and the UniqueInfo receiver all come from the NexPlayerManager
    // singleton, so it must be filled before this activity is created.
    NexPlayerManager manager = NexPlayerManager.getInstance();

    this.url = manager.getUrl();
    Log.d("NEXPLAYER", "URL_DATA :" + this.url);
    this.vcasId = manager.getVcas();
    this.companyId = manager.getCompany();
    this.uniqueInfo = manager.getUniqueInfoEvent();

    this.density = getResources().getDisplayMetrics().density;
    // Buttons are 52 dp rounded to pixels. Density 2.0 gives 104 + 0.5, truncated to 104 px. The
    // same formula sizes every button bitmap and the audio button below.
    this.buttonLayoutParams = new LinearLayout.LayoutParams(
      (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), 
      (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F));

    this.buttonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

    this.videoRenderer = new NexVideoRenderer(this);
    this.videoContainer = new RelativeLayout(this);
    // superParent stacks the black backgroundLayout above videoContainer. Every overlay then goes
    // inside videoContainer, which fills the screen.
    LinearLayout superParent = new LinearLayout(this);
    superParent.setOrientation(LinearLayout.VERTICAL);

    setContentView(superParent, 
      new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
      ViewGroup.LayoutParams.MATCH_PARENT));
    // RelativeLayout draws children in the order they are added. The video renderer, added first,
    // is at the bottom, and each caption layer, panel and button added later draws over it.
    this.videoContainer.addView(this.videoRenderer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
      ViewGroup.LayoutParams.WRAP_CONTENT));
    this.backgroundLayout = new RelativeLayout(this);
    this.backgroundLayout.setBackgroundColor(Color.BLACK);
    superParent.addView(this.backgroundLayout);
    superParent.addView(this.videoContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
      ViewGroup.LayoutParams.MATCH_PARENT));

    // The renderer gets its pixel format and listeners here, before videoRenderer.init(player)
    // binds it to the player further down.
    this.videoRenderer.setScreenPixelFormat(4);
    this.videoRenderer.setListener(new RendererListener(this));
    this.videoRenderer.setPostNexPlayerVideoRendererListener(this);
    this.videoRenderer.setOnClickListener(new VideoClickListener(this));

    this.demoCaptionRenderer = new NexCaptionRendererDemo(this, 10, 
      10);
    this.demoCaptionRenderer.setMode(1);
    this.videoContainer.addView(this.demoCaptionRenderer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // topCaptionView sits inside a ScrollView, so its text can scroll. The middle and bottom
    // caption views are added straight to videoContainer.
    this.captionScroll = new ScrollView(this);

    this.topCaptionView = new TextView(this);
    this.topCaptionView.setText("");
    this.topCaptionView.setTextSize(15.0F);
    this.topCaptionView.setGravity(Gravity.CENTER);
    this.topCaptionView.setPadding(50, 50, 20, 20);
    // The shadow radius is 2 dp rounded to pixels, black, with no offset, so the text keeps a dark
    // halo over bright video.
    this.topCaptionView.setShadowLayer((int)(2.0F * this.density + 0.5F), 0.0F, 
      0.0F, Color.BLACK);

    this.middleCaptionView = new TextView(this);
    this.middleCaptionView.setText("");
    this.middleCaptionView.setTextSize(15.0F);
    this.middleCaptionView.setGravity(Gravity.CENTER);
    this.middleCaptionView.setPadding(50, 50, 20, 20);
    this.middleCaptionView.setShadowLayer((int)(2.0F * this.density + 0.5F), 0.0F, 
      0.0F, Color.BLACK);

    this.bottomCaptionView = new TextView(this);
    this.bottomCaptionView.setText("");
    this.bottomCaptionView.setTextSize(15.0F);
    this.bottomCaptionView.setGravity(Gravity.CENTER);
    this.bottomCaptionView.setPadding(50, 50, 20, 20);
    this.bottomCaptionView.setShadowLayer((int)(2.0F * this.density + 0.5F), 0.0F, 
      0.0F, Color.BLACK);

    this.subtitleView = new TextView(this);
    this.subtitleView.setText("");
    this.subtitleView.setTextSize(22.0F);
    this.subtitleView.setGravity(Gravity.CENTER);
    this.subtitleView.setShadowLayer((int)(2.0F * this.density + 0.5F), 0.0F, 
      0.0F, Color.BLACK);

    // blackOverlay starts INVISIBLE. Because it is added after the caption text views, it covers
    // them when shown, while the EIA-708, timed-text and WebVTT layers added later still draw
    // above it.
    this.blackOverlay = new ImageView(this);
    this.blackOverlay.setBackgroundColor(Color.BLACK);
    this.blackOverlay.setVisibility(View.INVISIBLE);
    this.blackOverlay.requestLayout();

    this.blackOverlay.setPadding(20, 20, 20, 20);

    RelativeLayout.LayoutParams captionViewParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    captionViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    captionViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

    RelativeLayout.LayoutParams topCaptionViewParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    topCaptionViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    topCaptionViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

    RelativeLayout.LayoutParams middleCaptionViewParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    middleCaptionViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    middleCaptionViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

    RelativeLayout.LayoutParams bottomCaptionViewParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    this.overlayLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
      ViewGroup.LayoutParams.MATCH_PARENT);

    this.overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    this.overlayLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

    // captionScroll gets bottomCaptionViewParams, which has no rules and so places it at the
    // top-left. The middle and bottom caption views get the other two param objects, which both
    // centre them.
    this.captionScroll.addView(this.topCaptionView, captionViewParams);
    this.videoContainer.addView(this.captionScroll, bottomCaptionViewParams);
    this.videoContainer.addView(this.middleCaptionView, topCaptionViewParams);
    this.videoContainer.addView(this.bottomCaptionView, middleCaptionViewParams);

    this.videoContainer.addView(this.blackOverlay, this.overlayLayoutParams);

    this.eia708View = new NexEIA708CaptionView(this);
    this.eia708Struct = new NexEIA708Struct();

    // The EIA-708 view draws from eia708Struct. Both are created here and kept in fields.
    this.eia708View.setEIA708CC(this.eia708Struct);
    this.videoContainer.addView(this.eia708View, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    this.timedTextRenderer = new NexCaptionRendererForTimedText(this);

    this.videoContainer.addView(this.timedTextRenderer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    this.webVttRenderer = new NexCaptionRendererForWebVTT(this);
    this.videoContainer.addView(this.webVttRenderer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // The bar is pinned to the bottom of videoContainer. Its buttons are added left to right in
    // creation order: rewind, play/pause, fast forward, caption, subtitle.
    this.controlBar = new ControlBar(this, 200);
    this.controlBar.setGravity(Gravity.CENTER);

    RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    this.controlBar.setVisibility(View.VISIBLE);

    this.videoContainer.addView(this.controlBar, controlBarParams);

    this.rewindButton = new ControlButton(this);
    Bitmap rewind_button = loadBitmapResource("13");
    Bitmap scaled_rewind_button_bm = Bitmap.createScaledBitmap(rewind_button, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (scaled_rewind_button_bm != null) {
      this.rewindButton.setImageBitmap(scaled_rewind_button_bm);
    }

    this.rewindButton.setOnTouchListener(new RewindTouchListener(this));
    this.controlBar.addView(this.rewindButton, this.buttonLayoutParams);

    this.playPauseButton = new ControlButton(this);

    // playPauseButton starts with playBitmap. pauseBitmap is kept in a field for later switches,
    // such as the one in onPause.
    this.pauseBitmap = loadBitmapResource("11");
    this.playBitmap = loadBitmapResource("10");
    this.pauseBitmap = Bitmap.createScaledBitmap(this.pauseBitmap, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    this.playBitmap = Bitmap.createScaledBitmap(this.playBitmap, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (this.playBitmap != null) {
      this.playPauseButton.setImageBitmap(this.playBitmap);
    }

    this.playPauseButton.setEnabled(true);

    this.controlBar.addView(this.playPauseButton, this.buttonLayoutParams);

    this.playPauseButton.setOnClickListener(new PlayPauseListener(this));

    this.fastForwardButton = new ControlButton(this);

    Bitmap ffw_button = loadBitmapResource("3");
    Bitmap scaled_ffw_button_bm = Bitmap.createScaledBitmap(ffw_button, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (scaled_ffw_button_bm != null) {
      this.fastForwardButton.setImageBitmap(scaled_ffw_button_bm);
    }
    this.fastForwardButton.setOnTouchListener(new SeekTouchListener(this));
    this.controlBar.addView(this.fastForwardButton, this.buttonLayoutParams);

    this.captionButton = new ControlButton(this);

    Bitmap caption_button = loadBitmapResource("2");
    Bitmap scaled_caption_button_bm = Bitmap.createScaledBitmap(caption_button, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (scaled_caption_button_bm != null) {
      this.captionButton.setImageBitmap(scaled_caption_button_bm);
    }
    this.captionButton.setOnClickListener(new CaptionToggleListener(this));
    // The caption and subtitle buttons start disabled.
    this.captionButton.setEnabled(false);

    this.controlBar.addView(this.captionButton, this.buttonLayoutParams);

    this.subtitleButton = new ControlButton(this);

    Bitmap subtitle_button = loadBitmapResource("17");
    Bitmap scaled_subtitle_button_bm = Bitmap.createScaledBitmap(subtitle_button, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (scaled_subtitle_button_bm != null) {
      this.subtitleButton.setImageBitmap(scaled_subtitle_button_bm);
    }
    this.subtitleButton.setOnClickListener(new SubtitleButtonListener(this));

    // The two TimedMeta buttons get no parent here. showTextStreamDialog moves them into its popup
    // when timedMetaTextAvailable or timedMetaImageAvailable is set.
    this.timedMetaTextButton = new Button(this);
    this.timedMetaTextButton.setText("TimedMeta Text");
    this.timedMetaTextButton.setOnClickListener(new TimedMetaTextListener(this));

    this.timedMetaImageButton = new Button(this);
    this.timedMetaImageButton.setText("TimedMeta Image");
    this.timedMetaImageButton.setOnClickListener(new TimedMetaImageListener(this));

    this.subtitleButton.setEnabled(false);
    this.controlBar.addView(this.subtitleButton, this.buttonLayoutParams);

    this.spinnerView = new ImageView(this);

    Bitmap spinnerBitmap = loadBitmapResource("14");
    float animationPivotPoint = 0.5F;

    this.spinnerView.setImageBitmap(spinnerBitmap);

    AnimationSet spinnerAnimationSet = new AnimationSet(true);
    spinnerAnimationSet.setFillAfter(true);
    spinnerAnimationSet.setFillEnabled(true);
    int duration = 1500;
    // 0.5/0.5 relative to itself pivots on the spinner's centre. An INFINITE repeat count
    // loops forever at one turn per 1500 ms.
    RotateAnimation spinnerAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 
      animationPivotPoint, Animation.RELATIVE_TO_SELF, animationPivotPoint);
    spinnerAnimation.setDuration(duration);
    spinnerAnimation.setRepeatCount(Animation.INFINITE);
    spinnerAnimation.setFillAfter(true);
    spinnerAnimationSet.addAnimation(spinnerAnimation);
    // The spinner starts turning now, even though loadingLayout stays INVISIBLE until it is shown.
    this.spinnerView.startAnimation(spinnerAnimationSet);
    this.loadingText = new TextView(this);
    this.loadingText.setGravity(Gravity.CENTER_HORIZONTAL);
    this.loadingText.setText("");
    this.loadingText.setTextColor(Color.GRAY);

    int roundedRectCornerRadius = 8;
    // The corner radius is 8 dp truncated to whole pixels: density 1.5 gives 12 + 0.5, so 12.
    // RoundRectShape takes eight values, an x and y radius for each of the four corners.
    float roundedRectRadius_px = (int)(roundedRectCornerRadius * 
      this.density + 0.5F);
    float[] rr_arr = { roundedRectRadius_px, roundedRectRadius_px, 
      roundedRectRadius_px, roundedRectRadius_px, roundedRectRadius_px, 
      roundedRectRadius_px, 
      roundedRectRadius_px, roundedRectRadius_px };

    Shape shape = new RoundRectShape(rr_arr, null, null);
    PaintDrawable paintDrawable = new PaintDrawable(1435011208);
    paintDrawable.setShape(shape);
    this.loadingLayout = new LinearLayout(this);
    this.loadingLayout.setOrientation(LinearLayout.VERTICAL);

    this.loadingLayout.setBackgroundDrawable(paintDrawable);
    // The loading panel is a 150 dp square spinner above a 150 x 20 dp text strip.
    this.loadingLayout.addView(this.spinnerView, 
      (int)(150.0F * this.density + 0.5F), 
      (int)(150.0F * this.density + 0.5F));

    this.loadingLayout.addView(this.loadingText, 
      (int)(150.0F * this.density + 0.5F), 
      (int)(20.0F * this.density + 0.5F));

    this.loadingLayout.setVisibility(View.INVISIBLE);
    this.loadingLayout.requestLayout();
    this.loadingLayout.setGravity(Gravity.CENTER);
    this.centerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
      ViewGroup.LayoutParams.WRAP_CONTENT);

    // loadingLayout and infoLayout share this params object, so
    // both sit in the centre.
    this.centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    this.videoContainer.addView(this.loadingLayout, this.centerLayoutParams);

    this.spareLayout = new RelativeLayout(this);
    this.infoView = new TextView(this);

    this.infoText = new TextView(this);
    this.infoText.setGravity(Gravity.CENTER);
    this.infoText.setText("--");

    roundedRectCornerRadius = 5;
    // The info panel uses 5 dp corners: density 2.0 gives 10 + 0.5, so 10 px.
    roundedRectRadius_px = (int)(roundedRectCornerRadius * this.density + 0.5F);
    rr_arr = new float[] { roundedRectRadius_px, roundedRectRadius_px, 
      roundedRectRadius_px, roundedRectRadius_px, roundedRectRadius_px, 
      roundedRectRadius_px, 
      roundedRectRadius_px, roundedRectRadius_px };

    shape = new RoundRectShape(rr_arr, null, null);
    PaintDrawable paintDrawable2 = 
      new PaintDrawable(-1999879168);
    paintDrawable2.setShape(shape);
    this.infoLayout = new LinearLayout(this);
    this.infoLayout.setOrientation(LinearLayout.VERTICAL);

    this.infoLayout.setBackgroundDrawable(paintDrawable2);
    this.infoLayout.addView(this.infoText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    this.infoLayout.setVisibility(View.INVISIBLE);
    this.infoLayout.requestLayout();
    this.infoLayout.setGravity(Gravity.CENTER);

    this.videoContainer.addView(this.infoLayout, this.centerLayoutParams);

    this.audioButton = new ControlButton(this);

    Bitmap track_button = loadBitmapResource("15");
    Bitmap scaled_track_button_bm = Bitmap.createScaledBitmap(track_button, (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), true);
    if (scaled_track_button_bm != null) {
      this.audioButton.setImageBitmap(scaled_track_button_bm);
    }
    this.audioButton.setOnClickListener(new AudioButtonListener(this));
    this.audioButton.setEnabled(false);
    RelativeLayout.LayoutParams audioButtonParams = new RelativeLayout.LayoutParams(
      (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F), 
      (int)(52.0F * getResources().getDisplayMetrics().density + 0.5F));

    // The audio button is pinned to the bottom-right corner.
    audioButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    audioButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    // The audio button gets its own container because setControlsVisible fades lowerRightLayout
    // together with the control bar.
    this.lowerRightLayout = new RelativeLayout(this);
    this.lowerRightLayout.addView(this.audioButton);
    this.videoContainer.addView(this.lowerRightLayout, audioButtonParams);
    // Setup order matters. The factory is initialised with the device model and attached before
    // player.init. Properties and the listener are set next, and the renderer is bound to the
    // player only after that.
    this.player = new NexPlayer();

    this.alFactory = new NexALFactory();
    System.gc();
    this.alFactory.init(this, Build.MODEL, "Auto", this.initFlags, 1);
    this.player.setNexALFactory(this.alFactory);
    this.alFactory.setAppUniqueCode("YOUR_APP_UNIQUE_CODE");
    this.player.init(this, this.initFlags);
    // Both preferences are set before startPlayback opens the content.
    this.player.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
    this.player.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);

    this.player.setListener(this);

    this.videoRenderer.init(this.player);
    this.videoRenderer.setVisibility(View.VISIBLE);
    
    int ret;
    // VM DRM starts only when both IDs are non-null and at least one is non-empty. vcasId "" with
    // companyId "abc" still starts it, while two empty strings skip it.
    if ((this.vcasId != null) && (this.companyId != null) && ((this.vcasId.compareTo("") != 0) || (this.companyId.compareTo("") != 0))) {
      ret = this.player.initVMDRM(getApplicationContext(), this.vcasId, this.companyId, "/sdcard/");

      this.player.setVMLogging(this, 1);
      // A failed DRM init only shows an error. The unique ID is still reported and playback still
      // starts.
      if (ret != 0) {
        showErrorMessage("initVMDRM Fail(" + NexPlayer.NexErrorCode.fromIntegerValue(ret).getDesc() + ")");
      }if (this.uniqueInfo != null) {
        this.uniqueInfo.uniqueID(this.player.getUniqueID(this));
      }
    }

    // Opening comes last, so views, renderer and listener are in place when the player starts
    // reporting.
    startPlayback();
  }

  @Override
  protected final void onDestroy() {
    try {
      if (this.player != null) {
        if (this.player.getState() != 1) {
          this.player.close();
        }
        this.player.release();
      }
    } catch (Exception e) {
    }
    this.alFactory.release();

    super.onDestroy();
  }

  @Override
  public final void onDownloaderAsyncCmdComplete(NexPlayer player, int type, int cmd, int param)
  {
  }

  @Override
  public final void onDownloaderError(NexPlayer player, int category, int reason) {
    // Downloader failures are shown as player errors, using the category as the error code, and
    // the downloader is then closed.
    onError(player, NexPlayer.NexErrorCode.fromIntegerValue(category));
    this.player.DownloaderClose();
  }

  @Override
  public final void onDownloaderEventBegin(NexPlayer player, int downloaderEvent, int param) {
  }

  @Override
  public final void onDownloaderEventComplete(NexPlayer player, int downloaderEvent) {
  }

  @Override
  public final void onDownloaderEventProgress(NexPlayer player, int progressOfBuffer, int progressOfPlay, long downloadSpeed, long dataTransferred) {
  }

  @Override
  public final void onDownloaderEventState(NexPlayer player, int downloaderState, int bufferingTime) {
  }

  @Override
  public final void onEndOfContent(NexPlayer player) {
    // Clearing url before stopping means that if cmd 8 then completes without an error,
    // onAsyncCmdComplete finishes the activity instead of reopening.
    this.url = null;
    this.player.stop();
  }

  @Override
  public final void onError(NexPlayer player, NexPlayer.NexErrorCode errorCode) {
    this.errorOccurred = true;
    if (errorCode == null) {
      showErrorMessage("onError : Unknown Error!");
      return;
    }

    switch (errorCode.getCategory()) {
    case INTERNAL:
    case API:
    case BASE:
    case NO_ERROR:
      showErrorMessage("INTERNET CONNECTION LOST \n Bad url or internal error occurred while attempting to open the media: " + 
        errorCode.name());

      break;
    case CONTENT_ERROR:
      // The code is shown in hex. An integer code of 4099, for example, appears as "0x1003".
      showErrorMessage("The content cannot be played back, probably because of an error in the format of the content (0x" + 
        Integer.toHexString(errorCode.getIntegerCode()) + ": " + errorCode.name() + ").");

      break;
    case NETWORK:
      showErrorMessage("The content cannot be played back because of a problem with the network or bad URL.  This may be temporary, and trying again later may resolve the problem.\n\n(" + errorCode.getDesc() + ")");

      break;
    case PROTOCOL:
      showErrorMessage("The content cannot be played back because of a protocol error.  This may be due to a problem with the network or a problem with the server you are trying to access.  Trying again later may resolve the problem.\n\n(" + errorCode.name() + ")");

      break;
    case AUTH:
      showErrorMessage("You are not authorized to view this content, or it was not possible to verify your authorization, for the following reason:\n\n" + errorCode.getDesc());

      break;
    case DOWNLOADER:
      showErrorMessage("Download has the problem\n\n(" + errorCode.name() + ")");

      break;
    case NOT_SUPPORT:
      showErrorMessage("The content cannot be played back because it uses a feature which is not supported by NexPlayer.\n\n(" + errorCode.getDesc() + ")");

      break;
    case GENERAL:
      showErrorMessage("The content cannot be played back for the following reason:\n\n" + errorCode.getDesc());

      break;
    case SYSTEM:
      showErrorMessage("URL error");

      break;
    default:
      break;
    }

    uiHandler.post(new EndOfContentTask(this));
  }

  @Override
  public final void onHTTPRequest(NexPlayer player, String url) {
  }

  @Override
  public final void onHTTPResponse(NexPlayer player, String url) {
  }

  @Override
  public final String onModifyHttpRequest(NexPlayer player, int request, Object obj) {
    return null;
  }

  @Override
  protected final void onPause() {
    // Pauses only when the player is initialised and in state 3 or 4, and then sets pauseBitmap on
    // the play/pause button.
    if ((this.player != null) && (this.player.isInitialized()) && 
      ((this.player.getState() == 3) || (this.player.getState() == 4))) {
      this.player.pause();
      this.playPauseButton.setImageBitmap(this.pauseBitmap);
    }

    super.onPause();
  }

  @Override
  public final void onPauseSupervisionTimeOut(NexPlayer arg0)
  {
  }

  @Override
  public final void onPictureTimingInfo(NexPlayer arg0, NexPictureTimingInfo[] arg1)
  {
  }

  @Override
  public final void onProgramTime(NexPlayer arg0, String arg1, int arg2)
  {
  }

  @Override
  public final void onRTSPCommandTimeOut(NexPlayer arg0)
  {
  }

  @Override
  public final void onRecording(NexPlayer arg0, int arg1, int arg2)
  {
  }

  @Override
  public final void onRecordingEnd(NexPlayer arg0, int arg1)
  {
  }

  @Override
  public final void onRecordingErr(NexPlayer arg0, int arg1)
  {
  }

  @Override
  public final void onSignalStatusChanged(NexPlayer arg0, int arg1, int arg2)
  {
  }

  @Override
  public final void onStartAudioTask(NexPlayer arg0)
  {
  }

  @Override
  public final void onStartVideoTask(NexPlayer arg0)
  {
  }

  @Override
  public final void onStateChanged(NexPlayer player, int oldState, int newState) {
  }

  @Override
  public final void onStatusReport(NexPlayer player, int param0, int param1)
  {
  }

  @Override
  public final void onTextRenderInit(NexPlayer player, int param)
  {
  }

  @Override
  public final void onTextRenderRender(NexPlayer player, int param, NexClosedCaption cc)
  {
    // Stores the caption for the channel popup, then routes by text type. Types 20 and 21 mark
    // captions available. Type 17 hands the CEA-708 service number, bytes and length to
    // Cea708Task. Types 37, 32 and 48 go to their own tasks. Any other type is decoded as plain
    // text.
    this.currentClosedCaption = cc;
    int textType = cc.getTextType();
    int len;
    int serviceNo;
    byte[] txt;
    if ((textType == 20) || (textType == 21)) {
      this.captionAvailable = true;
      uiHandler.post(new CaptionReadyTask(this));
      uiHandler.post(new CaptionDataTask(this, cc));
    }
    else if (textType == 17) {
      txt = cc.mCEA708Data;
      serviceNo = cc.mCEA708ServiceNO;
      len = cc.mCEA708Len;
      this.eia708Received = true;
      uiHandler.post(new Cea708Task(this, serviceNo, txt, len));
    }
    else if (textType == 37) {
      uiHandler.post(new TimedTextTask(this, cc));
      if (!this.type37Seen) {
        this.type37Seen = true;
      }
    }
    else if (textType == 32) {
      uiHandler.post(new CaptionTask(this, cc));
      cc.getTextboxCoordinatesFor3GPPTT();
      if (!this.textboxCoordsSeen) {
        this.textboxCoordsSeen = true;
      }
    }
    else if (textType == 48) {
      // Type 48 captions are dropped while captionEnabled is false.
      if (this.captionEnabled) {
        uiHandler.post(new CaptionEnableTask(this, cc));
        if (!this.type48Seen) {
          this.type48Seen = true;
        }
      }
    }
    else
    {
      String text = null;
      // Null text data becomes an empty string, so a TextRenderTask is still queued.
      if (cc.getTextData() == null) {
        text = "";
      } else {
        try {
          if (cc.getEncodingType() == 0)
            text = new String(cc.getTextData(), 0, cc.getTextData().length, 
              this.currentEncoding);
          else
            text = new String(cc.getTextData(), 0, cc.getTextData().length, 
              this.currentEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
        }
      }

      // Plain text is queued with a white-on-transparent style.
      uiHandler.post(
        new TextRenderTask(this, text)
        .withStyle(Color.WHITE, 
        Color.TRANSPARENT, 0, 0, 12));
    }
  }

  @Override
  public final void onTime(NexPlayer player, int position) {
    // Only the first position after the controls are shown is recorded. Every position is still
    // forwarded to PositionTask.
    if ((this.controlsVisible) && (!this.positionSaved)) {
      this.savedPosition = position;
      this.positionSaved = true;
    }
    uiHandler.post(new PositionTask(this, position));
  }

  @Override
  public final void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation id3) {
    // The first tag object received is kept as id3Info. Later calls copy each non-null field of
    // the new tag onto it, so fields accumulate across updates and a field missing from a later
    // tag keeps its earlier value.
    if (this.id3Info == null) {
      this.id3Info = id3;
    }
    NexID3TagText nt = id3.getTitle();
    if (nt != null)
      this.id3Info.setTitle(nt);
    nt = id3.getAlbum();
    if (nt != null)
      this.id3Info.setAlbum(nt);
    nt = id3.getArtist();
    if (nt != null)
      this.id3Info.setArtist(nt);
    nt = id3.getDate();
    if (nt != null)
      this.id3Info.setDate(nt);
    nt = id3.getSessionInfo();
    if (nt != null)
      this.id3Info.setSessionInfo(nt);
    nt = id3.getTrackNumber();
    if (nt != null)
      this.id3Info.setTrackNumber(nt);
    nt = id3.getYear();
    if (nt != null)
      this.id3Info.setYear(nt);
    nt = id3.getLyric();
    if (nt != null)
      this.id3Info.setLyric(nt);
    nt = id3.getComment();
    if (nt != null)
      this.id3Info.setComment(nt);
    nt = id3.getText();
    if (nt != null)
      this.id3Info.setText(nt);
    NexID3TagPicture pt = id3.getPicture();
    if (pt != null)
      this.id3Info.setPicture(pt);
    NexID3TagText ptPrivate = id3.getPrivateFrame();
    if (ptPrivate != null)
      this.id3Info.setPrivateFrame(ptPrivate);
    uiHandler.post(new TimedMetaTask(this));
  }

  @Override
  public final void onTimeshift(NexPlayer arg0, int arg1, int arg2)
  {
  }

  @Override
  public final void onTimeshiftErr(NexPlayer arg0, int arg1)
  {
  }

  @Override
  public final void onVMDRMError(NexPlayer arg0, int arg1)
  {
  }

  @Override
  public final void onVMDRMOperatorDataSettings(NexPlayer arg0, NexVMOperatorDataSettings info)
  {
    Log.d("NexPlayerSampleVM", "VM Operator Data Settings=============");
    Log.d("NexPlayerSampleVM", "    Global : " + info.mGlobal);
    Log.d("NexPlayerSampleVM", "    Data(" + info.mDataSize + ")");
    // Logs each of the first mDataSize entries of mData, with its index.
    for (int i = 0; i < info.mDataSize; i++)
      Log.d("NexPlayerSampleVM", "     data[" + i + "] = " + (int) info.mData[i]);
  }

  @Override
  public final void onVMDRMOutputControlSettings(NexPlayer arg0, NexVMOutputControlSettings settings)
  {
    // The output-control settings are only logged; nothing here acts on them.
    Log.d("NexPlayerSampleVM", "VM Output Control Settings=============");
    Log.d("NexPlayerSampleVM", "    DwightCavendish_Enabled : " + settings.mDwightCavendish_Enabled);
    Log.d("NexPlayerSampleVM", "    HDCP_Enable : " + settings.mHDCP_Enabled);
    Log.d("NexPlayerSampleVM", "    BestEffort_Enabled : " + settings.mBestEffort_Enabled);
    Log.d("NexPlayerSampleVM", "    CIT_Analog_Enabled : " + settings.mCIT_Analog_Enabled);
    Log.d("NexPlayerSampleVM", "    CIT_Digital_Enabled : " + settings.mCIT_Digital_Enabled);
    Log.d("NexPlayerSampleVM", "    DOT_Enabled : " + settings.mDOT_Enabled);
    Log.d("NexPlayerSampleVM", "    Anti_Mirroring_Enabled : " + settings.mAnti_Mirroring_Enabled);
    Log.d("NexPlayerSampleVM", "    ACP_Level : " + settings.mCCACP_Level);
    Log.d("NexPlayerSampleVM", "    ccCGMS_A_Level : " + settings.mCCCGMS_A_Level);
  }

  @Override
  public final void onVideoRenderCapture(NexPlayer arg0, int arg1, int arg2, int arg3, Object arg4)
  {
  }

  @Override
  public final void onVideoRenderCreate(NexPlayer arg0, int arg1, int arg2, Object arg3)
  {
  }

  @Override
  public final void onVideoRenderDelete(NexPlayer arg0)
  {
  }

  @Override
  public final void onVideoRenderPrepared(NexPlayer arg0)
  {
  }

  @Override
  public final void onVideoRenderRender(NexPlayer arg0)
  {
  }
}
