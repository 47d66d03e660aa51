/*
 * Enables the activity's caption button; it only ever turns the button on, never off.
 */
package com.lanlaza.app.nexplayertv;

class CaptionReadyTask implements Runnable {
  private final NexPlayerTVActivity activity;

  CaptionReadyTask(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.captionButton.setEnabled(true);
  }
}
