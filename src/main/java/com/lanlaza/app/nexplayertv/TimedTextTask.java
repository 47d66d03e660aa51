/*
 * Decodes a caption's text as UTF-8 into the middle caption view, the view CaptionTask also
 * writes, so whichever runs last shows.
 */
package com.lanlaza.app.nexplayertv;

import com.lanlaza.nexplayerengine.NexClosedCaption;

import java.nio.charset.StandardCharsets;

class TimedTextTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final NexClosedCaption caption;

  TimedTextTask(NexPlayerTVActivity activity, NexClosedCaption caption) {
    this.activity = activity;
    this.caption = caption;
  }

  @Override
  public void run() {
    // A null text array makes new String throw.
    this.activity.middleCaptionView.setText(new String(this.caption.getTextData(), StandardCharsets.UTF_8));
  }
}
