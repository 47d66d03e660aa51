package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Id 3 reaches onCreateDialog, which builds and shows the audio picker itself.
 */
class AudioButtonListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  AudioButtonListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.showDialog(3);
  }
}
