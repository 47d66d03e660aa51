/*
 * Any click opens the caption channel popup through the activity; the clicked view is not looked
 * at.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class CaptionToggleListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  CaptionToggleListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.showCaptionChannelPopup();
  }
}
