/*
 * A dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.lanlaza.app.nexplayertv;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
  CancelListener(NexPlayerTVActivity activity) {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
