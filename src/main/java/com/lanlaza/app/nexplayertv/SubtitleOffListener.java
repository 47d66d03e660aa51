/*
 * Turns subtitles off: clears the flag, blanks the current line and closes the popup.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * onTextRenderRender drops subtitle cues while captionEnabled is false.
 */
class SubtitleOffListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  SubtitleOffListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.captionEnabled = false;
    // Needed because dropping later cues alone would leave the last one showing.
    this.activity.bottomCaptionView.setText("");
    this.activity.subtitlePopup.dismiss();
  }
}
