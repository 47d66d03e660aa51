/*
 * EditText that, before each draw, sets its text size in pixels to the value held by OtauTV's
 * shared metrics, so every such field shows that one size whatever size its layout set.
 */
package kz.fenvovan.otautv.UI.Widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import kz.fenvovan.otautv.OtauTV;

public class TextSizedEditText extends EditText {

    public TextSizedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getOtauTVTextSize());
        super.onDraw(canvas);
    }

    public int getOtauTVTextSize() {
        return OtauTV.getContext().getMetrics().getTextSize();
    }
}
