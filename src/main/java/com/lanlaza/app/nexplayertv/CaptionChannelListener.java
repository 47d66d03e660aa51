package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Hands the chosen caption channel to the engine and shows the captions again.
 */
class CaptionChannelListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;
  private final int channel;

  CaptionChannelListener(NexPlayerTVActivity activity, int channel) {
    this.activity = activity;
    this.channel = channel;
  }

  @Override
  public void onClick(View v) {
    this.activity.player.setCaptionChannel(this.channel);
    this.activity.demoCaptionRenderer.setVisibility(View.VISIBLE);
    this.activity.captionPopup.dismiss();
  }
}
