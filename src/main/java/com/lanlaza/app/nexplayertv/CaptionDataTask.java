/*
 * Hands one closed caption to the caption renderer and then redraws it.
 */
package com.lanlaza.app.nexplayertv;

import com.lanlaza.nexplayerengine.NexClosedCaption;

class CaptionDataTask implements Runnable {
  private final NexPlayerTVActivity activity;
  private final NexClosedCaption caption;

  CaptionDataTask(NexPlayerTVActivity activity, NexClosedCaption caption) {
    this.activity = activity;
    this.caption = caption;
  }

  @Override
  public void run() {
    this.activity.demoCaptionRenderer.SetData(this.caption);
    // Without invalidate the renderer would keep drawing its previous caption until something else
    // redraws it.
    this.activity.demoCaptionRenderer.invalidate();
  }
}
