/*
 * Each click closes the subtitle popup and shows the stored picture, decoded to a bitmap, in a new
 * dialog.
 */
package com.lanlaza.app.nexplayertv;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the timed-metadata picture received so far in a dialog.
 */
class TimedMetaImageListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  TimedMetaImageListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.subtitlePopup.dismiss();
    // Needs a non-null picture; TimedMetaTask sets timedMetaImageAvailable true only in that case.
    byte[] data = this.activity.id3Info.getPicture().getPictureData();
    ImageView image = new ImageView(this.activity);
    // Bytes that cannot be decoded give a null bitmap and an empty image.
    image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    new AlertDialog.Builder(this.activity).setTitle("TimedMeta Image").setView(image).show();
  }
}
