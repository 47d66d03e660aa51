package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * The engine stand-in has no caption channel to select, so a channel only turns the captions
 * back on.
 */
class CaptionChannelListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  CaptionChannelListener(NexPlayerTVActivity activity, int channel) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.demoCaptionRenderer.setVisibility(View.VISIBLE);
    this.activity.captionPopup.dismiss();
  }
}
