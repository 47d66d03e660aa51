// Stand-in for the video engine SDK's WebVTT caption view: a plain view that redraws when the video area changes.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.view.View;

public class NexCaptionRendererForWebVTT extends View {
    public NexCaptionRendererForWebVTT(Context context) {
        super(context);
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int rendererWidth, int rendererHeight, int left, int top) {
        invalidate();
    }
}
