/*
 * Seeks back on each touch-down, updating savedPosition before the seek.
 */
package com.lanlaza.app.nexplayertv;

import android.view.MotionEvent;
import android.view.View;

/**
 * Each press seeks 10 seconds back from savedPosition, not before the start.
 */
class RewindTouchListener implements View.OnTouchListener {
  private static final int STEP_MS = 10000;

  private final NexPlayerTVActivity activity;

  RewindTouchListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Example: from 7000 ms, max(0, -3000) clamps the target to 0.
      this.activity.savedPosition = Math.max(0, this.activity.savedPosition - STEP_MS);
      this.activity.player.seek(this.activity.savedPosition);
    }
    // False leaves the touch unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
