/*
 * Decodes a caption's text bytes as UTF-8 and puts them in the middle caption view, replacing any
 * earlier text.
 */
package com.lanlaza.app.nexplayertv;

import com.lanlaza.nexplayerengine.NexClosedCaption;

import java.nio.charset.StandardCharsets;

/**
 * Shows 3GPP timed text.
 */
class CaptionTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final NexClosedCaption caption;

  CaptionTask(NexPlayerTVActivity activity, NexClosedCaption caption) {
    this.activity = activity;
    this.caption = caption;
  }

  @Override
  public void run() {
    // new String throws on a null array, so getTextData must return bytes here.
    this.activity.middleCaptionView.setText(new String(this.caption.getTextData(), StandardCharsets.UTF_8));
  }
}
