package com.lanlaza.app.nexplayertv;

/**
 * Keeps savedPosition at the latest position, so the seek buttons step from where playback is.
 */
class PositionTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final int position;

  PositionTask(NexPlayerTVActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    this.activity.savedPosition = this.position;
  }
}
