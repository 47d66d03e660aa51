package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * The engine stand-in has no call to switch text streams and plays the current one's cues, so a
 * stream only turns subtitles back on.
 */
class SubtitleTrackListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  SubtitleTrackListener(NexPlayerTVActivity activity, int[] textStreamIds, int index) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.captionEnabled = true;
    this.activity.subtitlePopup.dismiss();
  }
}
