/*
 * Draws a yellow focus marker. showFocusRect stores the caller's rect, shrinks it inward, sets the
 * focused flag and requests a redraw. onDraw then paints the outline plus four 15-pixel ticks
 * pointing in from the edges. Nothing is drawn until showFocusRect has been called once.
 */
package com.oplus.engineercamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FocusView extends View {

    private Canvas canvas;

    private Paint paint;

    private Rect focusRect;

    private boolean focused = false;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focused = false;
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.YELLOW);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5f);
        this.paint = p;
        focusRect = new Rect(2, 2, 97, 97);
    }

    /**
     * show focus rect.
     * @param focusRect focus rect.
     */
    public void showFocusRect(Rect focusRect) {
        this.focusRect = focusRect;
        // The caller's rect object itself is changed. Its int fields truncate each sum, so a left
        // of 10 becomes 12 and a right of 100 becomes 97.
        focusRect.left += 2.5;
        focusRect.top += 2.5;
        focusRect.right -= 2.5;
        focusRect.bottom -= 2.5;
        focused = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        if (focused) {
            int lineLength = 15;
            // The horizontal ticks sit at y = height()/2 of the rect and the vertical ones at x =
            // width()/2, each running lineLength pixels inward from its edge.
            canvas.drawLine(focusRect.left,
                    focusRect.height() / 2,
                    focusRect.left + lineLength,
                    focusRect.height() / 2,
                    paint);
            this.canvas.drawLine(focusRect.right,
                    focusRect.height() / 2,
                    focusRect.right - lineLength,
                    focusRect.height() / 2,
                    paint);
            this.canvas.drawLine(focusRect.width() / 2,
                    focusRect.top, focusRect.width() / 2,
                    focusRect.top + lineLength,
                    paint);
            this.canvas.drawLine(focusRect.width() / 2,
                    focusRect.bottom,
                    focusRect.width() / 2,
                    focusRect.bottom - lineLength,
                    paint);
            this.canvas.drawRect(focusRect, paint);
        }
    }
}
