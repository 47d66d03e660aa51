package com.lanlaza.app.nexplayertv;

import android.content.DialogInterface;

/**
 * Keeps the audio track chosen in the picker; which counts audio streams only, as in the picker. The engine stand-in has no call to switch
 * audio streams, so only the choice is kept.
 */
class AudioTrackSelectListener implements DialogInterface.OnClickListener {
  private final NexPlayerTVActivity activity;

  AudioTrackSelectListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.activity.selectedAudioIndex = which;
    dialog.dismiss();
  }
}
