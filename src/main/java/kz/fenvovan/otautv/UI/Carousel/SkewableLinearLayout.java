/*
 * Linear layout that draws its content turned deg degrees about the vertical axis, giving a
 * perspective tilt. reDraw sets the angle and asks for a redraw.
 */
package kz.fenvovan.otautv.UI.Carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SkewableLinearLayout extends LinearLayout{

    public float deg = -45.0f;
    Matrix matrix;
    Camera camera;

    public SkewableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        matrix = new Matrix();
        camera = new Camera();
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }


    public void onDraw(Canvas canvas) {

        float centerX = 0;
        float centerY = canvas.getHeight() /2;

        // The save and restore around the rotation keep the camera untilted between draws, so
        // angles do not add up.
        camera.save();

        // Rotate around the left edge for positive angles, the right edge for negative ones
        if(deg > 0) {
            centerX = 0;
        } else if(deg < 0) {
            centerX = canvas.getWidth();
        }
        camera.rotateY(deg);

        camera.getMatrix(matrix);
        camera.restore();
        // Moves the pivot to (centerX, centerY). With width 300, height 200 and deg -30, the pivot
        // is (300, 100), so the right edge stays in place.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        canvas.concat(matrix);

        super.onDraw(canvas);
    }

    public void reDraw(float deg) {
        this.deg = deg;
        invalidate();
    }
}
