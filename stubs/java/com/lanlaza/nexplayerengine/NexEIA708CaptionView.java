// Stand-in for the video engine SDK's CEA-708 caption view: it draws the caption data's text at the bottom of the display area it is given.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class NexEIA708CaptionView extends View {
    private NexEIA708Struct mCaption;
    private final Rect mDisplayArea = new Rect();
    private final Paint mPaint = new Paint();

    public NexEIA708CaptionView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(32);
    }

    public void setEIA708CC(NexEIA708Struct caption) {
        mCaption = caption;
        invalidate();
    }

    public void setDisplayArea(int left, int top, int width, int height) {
        mDisplayArea.set(left, top, left + width, top + height);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String[] lines = mCaption == null ? new String[0] : mCaption.getText().split("\n");
        for (int i = 0; i < lines.length; i++) {
            float y = mDisplayArea.bottom - (lines.length - i) * mPaint.getFontSpacing();
            canvas.drawText(lines[i], mDisplayArea.left + mPaint.getTextSize(), y, mPaint);
        }
    }
}
