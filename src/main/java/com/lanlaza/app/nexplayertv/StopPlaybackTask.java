/*
 * Stops the player when run; it shows nothing and touches no other activity state.
 */
package com.lanlaza.app.nexplayertv;

class StopPlaybackTask implements Runnable {
  private final NexPlayerTVActivity activity;

  StopPlaybackTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.player.stop();
  }
}
