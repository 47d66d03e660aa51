/*
 * Each click pauses or resumes depending on the player's state, swapping the button image to
 * match.
 */
package com.lanlaza.app.nexplayertv;

import android.view.View;

/**
 * State 3 is playing and 4 is paused. The button shows pauseBitmap while paused.
 */
class PlayPauseListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  PlayPauseListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // getState is read separately in each branch; any state other than 3 or 4 changes neither the
    // player nor the button.
    if (this.activity.player.getState() == 3) {
      this.activity.player.pause();
      this.activity.playPauseButton.setImageBitmap(this.activity.pauseBitmap);
    } else if (this.activity.player.getState() == 4) {
      this.activity.player.resume();
      this.activity.playPauseButton.setImageBitmap(this.activity.playBitmap);
    }
  }
}
