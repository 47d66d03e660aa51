/*
 * Hides the caption renderer and closes the caption popup; the engine's caption channel is left
 * unchanged.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

class CaptionOffListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  CaptionOffListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.demoCaptionRenderer.setVisibility(View.INVISIBLE);
    this.activity.captionPopup.dismiss();
  }
}
