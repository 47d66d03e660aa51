package com.lanlaza.app.nexplayertv;

/**
 * Flags which timed-metadata buttons the subtitle popup offers and enables the button that opens it.
 */
class TimedMetaTask implements Runnable {
  private final NexPlayerTVActivity activity;

  TimedMetaTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.timedMetaTextAvailable = TimedMetaTextListener.describe(this.activity.id3Info).length() > 0;
    this.activity.timedMetaImageAvailable = this.activity.id3Info.getPicture() != null;
    this.activity.subtitleButton.setEnabled(true);
  }
}
