/*
 * Image view that shows a cover loaded from a URL. config records the minimum size and the
 * address, and the first draw hands both, with this view, to CoverImageAsyncLoader.
 * notifyBitmapLoaded shows a bitmap and marks the load as done.
 */
package kz.fenvovan.otautv.UI.Carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;

import kz.fenvovan.otautv.Networking.CoverImageAsyncLoader;
import kz.fenvovan.otautv.UI.Helpers.Size;

public class CoverImageView extends ImageView {

    Size size;
    URL url = null;
    boolean bitmapLoaded = false;

    public CoverImageView(Context context) {
        this(context, null);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag so that onDraw runs, because loading starts from there.
        setWillNotDraw(false);
    }

    public void config(Size s, URL u) {
        setMinimumHeight(s.getHeight());
        setMinimumWidth(s.getWidth());
        size = s;
        url = u;
    }

    /**
     * A malformed address is only logged. url keeps its earlier value, which is null on a fresh
     * view, and in that case onDraw never starts a load.
     */
    public void config(Size size, String imageURL) {
        try {
            config(size, new URL(imageURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The image is loaded lazily, on the first draw
        if (url != null && !bitmapLoaded) {
            loadImage();
        }
        super.onDraw(canvas);
    }

    public void loadImage() {
        new CoverImageAsyncLoader(getContext(), this, url, size).execute();
    }

    public void notifyBitmapLoaded(Bitmap b) {
        setImageBitmap(b);
        invalidate();
        // Once this flag is set, later draws no longer call loadImage.
        bitmapLoaded = true;
    }

}
