package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Shows the message in the centred info box, which starts hidden, in place of the loading box.
 */
class ErrorMessageTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final String message;

  ErrorMessageTask(NexPlayerTVActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run() {
    this.activity.infoText.setText(this.message);
    this.activity.loadingLayout.setVisibility(View.INVISIBLE);
    this.activity.infoLayout.setVisibility(View.VISIBLE);
  }
}
