// Stand-in for the video engine SDK's TimedText caption view: it keeps the video area it is given.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class NexCaptionRendererForTimedText extends View {
    private final Rect mVideoArea = new Rect();
    private int mRendererWidth;
    private int mRendererHeight;

    public NexCaptionRendererForTimedText(Context context) {
        super(context);
    }

    public void setVideoSizeInformation(int videoWidth, int videoHeight, int rendererWidth, int rendererHeight, int left, int top) {
        mVideoArea.set(left, top, left + videoWidth, top + videoHeight);
        mRendererWidth = rendererWidth;
        mRendererHeight = rendererHeight;
        invalidate();
    }
}
