package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Makes the chosen text stream the engine's current one and turns subtitles back on.
 */
class SubtitleTrackListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;
  private final int[] textStreamIds;
  private final int index;

  SubtitleTrackListener(NexPlayerTVActivity activity, int[] textStreamIds, int index) {
    this.activity = activity;
    this.textStreamIds = textStreamIds;
    this.index = index;
  }

  @Override
  public void onClick(View v) {
    this.activity.player.setMediaStream(this.activity.contentInfo.mCurrAudioStreamID, this.textStreamIds[this.index]);
    this.activity.captionEnabled = true;
    this.activity.subtitlePopup.dismiss();
  }
}
