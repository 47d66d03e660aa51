/*
 * Seeks forward on each touch-down, updating savedPosition before the seek.
 */
package com.lanlaza.app.nexplayertv;

import android.view.MotionEvent;
import android.view.View;

/**
 * Each press seeks 10 seconds forward from savedPosition.
 */
class SeekTouchListener implements View.OnTouchListener {
  private static final int STEP_MS = 10000;

  private final NexPlayerTVActivity activity;

  SeekTouchListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // There is no upper clamp: from 95000 ms the target becomes 105000 whatever the content's
      // length.
      this.activity.savedPosition += STEP_MS;
      this.activity.player.seek(this.activity.savedPosition);
    }
    // False leaves the touch unconsumed for the view's own handling.
    return false;
  }
}
