package com.lanlaza.app.nexplayertv;

import android.content.DialogInterface;

import com.lanlaza.nexplayerengine.NexContentInformation;

/**
 * Makes the audio track chosen in the picker the engine's current one; which counts audio
 * streams only, as in the picker.
 */
class AudioTrackSelectListener implements DialogInterface.OnClickListener {
  private final NexPlayerTVActivity activity;

  AudioTrackSelectListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.activity.selectedAudioIndex = which;
    NexContentInformation info = this.activity.contentInfo;
    for (int i = 0, audio = 0; i < info.mStreamNum; i++) {
      if (info.mArrStreamInformation[i].mType == 0 && audio++ == which) {
        this.activity.player.setMediaStream(info.mArrStreamInformation[i].mID, info.mCurrTextStreamID);
      }
    }
    dialog.dismiss();
  }
}
