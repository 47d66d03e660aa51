package com.lanlaza.app.nexplayertv;

/**
 * Posted only by setVolumeLevel(), which nothing calls.
 */
class VolumeLevelTask implements Runnable {
  VolumeLevelTask(NexPlayerTVActivity activity) {
  }

  @Override
  public void run() {
  }
}
