package com.lanlaza.app.nexplayertv;

/**
 * Plays the url again after the stop that followed an error. errorOccurred is cleared first, or
 * the stop at the end of the replayed stream would replay it again instead of finishing.
 */
class ReplayTask implements Runnable {
  private final NexPlayerTVActivity activity;

  ReplayTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.errorOccurred = false;
    this.activity.startPlayback();
  }
}
