/*
 * Puts the label in the loading text and shows the loading box, which HideLoadingTask and
 * BufferingEndTask hide again.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class LoadingStatusTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final String label;

  LoadingStatusTask(NexPlayerTVActivity activity, String label) {
    this.activity = activity;
    this.label = label;
  }

  @Override
  public void run() {
    this.activity.loadingText.setText(this.label);
    this.activity.loadingLayout.setVisibility(View.VISIBLE);
  }
}
