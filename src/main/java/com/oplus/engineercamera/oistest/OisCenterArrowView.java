/*
 * Draws a white crosshair over the preview at a point given as fractions of the view's width and
 * height. setCenterOffset stores the fractions and shows the crosshair, and onSizeChanged converts
 * them to pixels once the size is known.
 */
package com.oplus.engineercamera.oistest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class OisCenterArrowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arrowRect = new RectF();

    private float viewWidth = 0;
    private float viewHeight = 0;
    private float centerOffsetX = -0.0f;
    private float centerOffsetY = 0.0f;
    private float arrowX = -1.0f;
    private float arrowY = -1.0f;
    private boolean arrowVisible = false;

    public OisCenterArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OisCenterArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4.0f);
    }

    /**
     * Turns the fractions into pixels and builds a box 16 px on each side of the point. For
     * example, a width of 1000 and an offset of 0.5 give x 500, and a horizontal line from 484 to
     * 516.
     */
    private void updateArrowRect() {
        arrowX = viewWidth * centerOffsetX;
        arrowY = viewHeight * centerOffsetY;

        float size = 16.0f;
        arrowRect.set(arrowX - size, arrowY - size, arrowX + size, arrowY + size);
    }

    public void hideArrow() {
        arrowVisible = false;
        invalidate();
    }

    /**
     * Before the first layout, the size is 0, so the offsets are only stored. onSizeChanged builds
     * the rect from them later.
     */
    public void setCenterOffset(float x, float y) {
        centerOffsetX = x;
        centerOffsetY = y;
        arrowVisible = true;

        if (viewWidth > 0 && viewHeight > 0) {
            updateArrowRect();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!arrowVisible) {
            return;
        }

        canvas.save();
        // The clip cuts off any part of the crosshair that lies outside the view.
        canvas.clipRect(0, 0, viewWidth, viewHeight);

        canvas.drawLine(
                arrowRect.left,
                arrowY,
                arrowRect.right,
                arrowY,
                paint
        );

        canvas.drawLine(
                arrowX,
                arrowRect.top,
                arrowX,
                arrowRect.bottom,
                paint
        );

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateArrowRect();
    }
}
