package com.lanlaza.app.nexplayertv;

/**
 * Ends playback after an error; the stop completion then posts ReplayTask.
 */
class EndOfContentTask implements Runnable {
  private final NexPlayerTVActivity activity;

  EndOfContentTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.player.stop();
  }
}
