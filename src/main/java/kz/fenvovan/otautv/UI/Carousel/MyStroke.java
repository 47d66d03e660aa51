package kz.fenvovan.otautv.UI.Carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has a dark outline, so captions stay readable over cover images.
 */
public class MyStroke extends TextView {

    // TextView sets the paint colour from the text colour on every draw, so the outline colour
    // goes through a colour filter instead.
    private final PorterDuffColorFilter strokeFilter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

    public MyStroke(Context context) {
        super(context);
    }

    public MyStroke(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyStroke(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the text twice: first the outline, then the fill in the text colour on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getTextSize() / 8);
        paint.setColorFilter(strokeFilter);
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColorFilter(null);
        super.onDraw(canvas);
    }
}
