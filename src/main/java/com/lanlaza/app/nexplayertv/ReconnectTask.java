package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * The activity reopens the url right after posting this; a message left from before is cleared.
 */
class ReconnectTask implements Runnable {
  private final NexPlayerTVActivity activity;

  ReconnectTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.infoLayout.setVisibility(View.INVISIBLE);
  }
}
