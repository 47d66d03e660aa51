/*
 * Each click on the video flips the controls between shown and hidden, reading controlsVisible for
 * the current state.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  VideoClickListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.setControlsVisible(!this.activity.controlsVisible);
  }
}
