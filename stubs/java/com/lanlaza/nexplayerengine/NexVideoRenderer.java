// Stand-in for the video engine SDK's video renderer view: no picture is decoded, so it paints the output rectangle black and reports its own size as the video size.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class NexVideoRenderer extends View {
    public interface IListener {
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    private IListener mListener;
    private NexPlayer.IVideoRendererListener mPostListener;
    private NexPlayer mPlayer;
    private int mPixelFormat;
    private final Rect mOutput = new Rect();
    private final Paint mPaint = new Paint();

    public NexVideoRenderer(Context context) {
        super(context);
        mPaint.setColor(Color.BLACK);
    }

    public void setScreenPixelFormat(int format) {
        mPixelFormat = format;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setPostNexPlayerVideoRendererListener(NexPlayer.IVideoRendererListener listener) {
        mPostListener = listener;
    }

    public void init(NexPlayer player) {
        mPlayer = player;
        player.setVideoRenderer(this);
    }

    public void setOutputPos(int left, int top, int width, int height) {
        mOutput.set(left, top, left + width, top + height);
        invalidate();
    }

    public void onConfigChanged(Configuration newConfig) {
        requestLayout();
    }

    /**
     * Called by the player on the main looper when playback starts: the player's own listeners
     * have been told, then the post listener is.
     */
    void onVideoRenderCreate() {
        if (mPostListener != null) {
            mPostListener.onVideoRenderCreate(mPlayer, getWidth(), getHeight(), null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.onVideoSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mOutput, mPaint);
    }
}
