package com.lanlaza.app.nexplayertv;

import com.lanlaza.nexplayerengine.NexVideoRenderer;

/**
 * Takes the video size the renderer reports and fits the picture and captions to it.
 */
class RendererListener implements NexVideoRenderer.IListener {
  private final NexPlayerTVActivity activity;

  RendererListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onVideoSizeChanged(int videoWidth, int videoHeight) {
    this.activity.videoWidth = videoWidth;
    this.activity.videoHeight = videoHeight;
    this.activity.setScreenMode(0);
  }
}
