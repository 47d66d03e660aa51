package com.lanlaza.app.nexplayertv;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * The bottom strip of control buttons, on a black background of the given alpha (0 to 255).
 */
class ControlBar extends LinearLayout {
  ControlBar(Context context, int alpha) {
    super(context);
    setBackgroundColor(Color.argb(alpha, 0, 0, 0));
  }
}
