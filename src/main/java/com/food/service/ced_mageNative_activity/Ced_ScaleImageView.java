/*
 * Keeps one Matrix as the image transform. The scale detector multiplies it around the pinch
 * focus, and one-finger moves translate it. scale tracks the total zoom so it stays between 1 and
 * 4. lastX/lastY are updated on every touch and give the base for the next drag step.
 */
package com.food.service.ced_mageNative_activity;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can pinch to zoom (1x to 4x) and drag to pan while zoomed.
 */
public class Ced_ScaleImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public Ced_ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total zoom and turns it back into a relative factor. At scale 3.5 a
                // gesture factor of 1.5 would give 5.25, which is clamped to 4, so factor = 4 /
                // 3.5 ≈ 1.14 and scale ends at exactly 4.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch starts from the fitted image as drawn.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        // Dragging is skipped during a pinch and at 1x, so only a zoomed image can be moved.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // The position is recorded on every event, including the first DOWN. The first MOVE then
        // measures from where the finger landed, not from where the last gesture ended.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }
}
