package com.lanlaza.app.nexplayertv;

import com.lanlaza.nexplayerengine.NexClosedCaption;

import java.nio.charset.StandardCharsets;

/**
 * Shows a subtitle cue and turns the subtitle button on; an empty cue clears the line.
 */
class CaptionEnableTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final NexClosedCaption caption;

  CaptionEnableTask(NexPlayerTVActivity activity, NexClosedCaption caption) {
    this.activity = activity;
    this.caption = caption;
  }

  @Override
  public void run() {
    this.activity.subtitleButton.setEnabled(true);
    this.activity.bottomCaptionView.setText(new String(this.caption.getTextData(), StandardCharsets.UTF_8));
  }
}
