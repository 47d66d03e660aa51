package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * Buffering status is shown under the loading spinner, so the end of buffering hides it.
 */
class BufferingEndTask implements Runnable {
  private final NexPlayerTVActivity activity;

  BufferingEndTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.loadingLayout.setVisibility(View.INVISIBLE);
  }
}
