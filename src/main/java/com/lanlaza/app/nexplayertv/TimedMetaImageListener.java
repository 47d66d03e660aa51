package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * The NexID3TagPicture stand-in carries no image bytes, so there is no picture to show.
 */
class TimedMetaImageListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  TimedMetaImageListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.subtitlePopup.dismiss();
  }
}
