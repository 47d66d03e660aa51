package com.lanlaza.app.nexplayertv;

/**
 * The audio button stays usable only while the content has an audio stream to pick.
 */
class AudioCountTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final int audioStreamCount;

  AudioCountTask(NexPlayerTVActivity activity, int audioStreamCount) {
    this.activity = activity;
    this.audioStreamCount = audioStreamCount;
  }

  @Override
  public void run() {
    this.activity.audioButton.setEnabled(this.audioStreamCount > 0);
  }
}
