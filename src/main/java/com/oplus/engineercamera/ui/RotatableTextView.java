/*
 * Text view that animates its rotation toward targetRotation at 270 degrees per second while it
 * keeps redrawing. It then applies the negated angle as the view's rotation.
 */
package com.oplus.engineercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class RotatableTextView extends AppCompatTextView {

    private int rotation = 0;
    private int startRotation = 0;
    private int targetRotation = 0;
    private boolean clockwise = false;
    private long startTime = 0;
    private long endTime = 0;

    public RotatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotation != targetRotation) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (currentTime < endTime) {
                int time = (int) (currentTime - startTime);
                // Elapsed milliseconds times 90*3/1000 give the angle. For example, 500 ms
                // clockwise from 0 gives 135 degrees; counter-clockwise gives -135, which the next
                // line wraps to 225.
                int rotate = startRotation + (clockwise ? time : -time) * 90 * 3 / 1000;
                rotation = (rotate >= 0) ? (rotate % 360) : (rotate % 360 + 360);
                invalidate();
            } else {
                rotation = targetRotation;
            }
        }
        setRotation(-rotation);
    }
}
