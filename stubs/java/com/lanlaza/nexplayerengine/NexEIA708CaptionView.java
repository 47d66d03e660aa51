// Stand-in for the video engine SDK's CEA-708 caption view: it keeps the caption data and display area it is given.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class NexEIA708CaptionView extends View {
    private NexEIA708Struct mCaption;
    private final Rect mDisplayArea = new Rect();

    public NexEIA708CaptionView(Context context) {
        super(context);
    }

    public void setEIA708CC(NexEIA708Struct caption) {
        mCaption = caption;
        invalidate();
    }

    public void setDisplayArea(int left, int top, int width, int height) {
        mDisplayArea.set(left, top, left + width, top + height);
        invalidate();
    }
}
