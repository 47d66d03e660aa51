// Stand-in for the video engine SDK's TimedText caption view: a plain view that redraws when the video area changes.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.view.View;

public class NexCaptionRendererForTimedText extends View {
    public NexCaptionRendererForTimedText(Context context) {
        super(context);
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int rendererWidth, int rendererHeight, int left, int top) {
        invalidate();
    }
}
