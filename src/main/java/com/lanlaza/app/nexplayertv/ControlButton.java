/*
 * A plain ImageButton created in code, adding nothing to its behaviour.
 */
package com.lanlaza.app.nexplayertv;

import android.content.Context;
import android.widget.ImageButton;

class ControlButton extends ImageButton {
  ControlButton(Context context) {
    super(context);
  }
}
