/*
 * Hides the loading box; INVISIBLE keeps its space in the layout, unlike GONE, so nothing shifts.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class HideLoadingTask implements Runnable {
  private final NexPlayerTVActivity activity;

  HideLoadingTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.loadingLayout.setVisibility(View.INVISIBLE);
  }
}
