/*
 * Any click opens the text stream dialog through the activity, regardless of which view was
 * clicked.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class SubtitleButtonListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  SubtitleButtonListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.showTextStreamDialog();
  }
}
