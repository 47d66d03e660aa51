package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Shows the status under the loading spinner, so it does not replace an error in the info box.
 */
class StatusTextTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final String status;

  StatusTextTask(NexPlayerTVActivity activity, String status) {
    this.activity = activity;
    this.status = status;
  }

  @Override
  public void run() {
    this.activity.loadingText.setText(this.status);
    this.activity.loadingLayout.setVisibility(View.VISIBLE);
  }
}
