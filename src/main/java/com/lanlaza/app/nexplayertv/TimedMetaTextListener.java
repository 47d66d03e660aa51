/*
 * Each click closes the subtitle popup and shows describe's lines in a dialog; TimedMetaTask also
 * calls describe to test for text.
 */
package com.lanlaza.app.nexplayertv;

import android.app.AlertDialog;
import android.view.View;

import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexID3TagText;

import java.nio.charset.StandardCharsets;

/**
 * Shows the timed-metadata text fields received so far in a dialog.
 */
class TimedMetaTextListener implements View.OnClickListener {
  private final NexPlayerTVActivity activity;

  TimedMetaTextListener(NexPlayerTVActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.subtitlePopup.dismiss();
    new AlertDialog.Builder(this.activity).setTitle("TimedMeta Text").setMessage(describe(this.activity.id3Info)).show();
  }

  /**
   * One "Label: text" line per text field that has text.
   */
  static String describe(NexID3TagInformation id3) {
    // Parallel to fields: label i names field i, so both arrays must keep one order and length.
    String[] labels = { "Title", "Album", "Artist", "Date", "Session info", "Track number", "Year", "Lyric",
      "Comment", "Text", "Private frame" };
    NexID3TagText[] fields = { id3.getTitle(), id3.getAlbum(), id3.getArtist(), id3.getDate(), id3.getSessionInfo(),
      id3.getTrackNumber(), id3.getYear(), id3.getLyric(), id3.getComment(), id3.getText(), id3.getPrivateFrame() };
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.length; i++) {
      // Null fields and fields without text bytes are skipped; a tag with none set gives an empty
      // string.
      if (fields[i] != null && fields[i].getTextData() != null) {
        // A newline goes only between lines: with title and year set the result is two lines, with
        // no trailing newline.
        sb.append(sb.length() > 0 ? "\n" : "").append(labels[i]).append(": ")
          .append(new String(fields[i].getTextData(), StandardCharsets.UTF_8));
      }
    }
    return sb.toString();
  }
}
