/*
 * Draws a calibration overlay: a yellow box, a small crosshair at the box center, a wrapped tip
 * text above the box and an optional result text below it. setRect places the box and derives the
 * center, the crosshair and the text offsets. onSizeChanged builds the tip layout at the view's
 * width, and setResultInfo builds or clears the result layout. onDraw only reads these precomputed
 * values.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.engineercamera.R;

public class CalibrationRectView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both rectangles stay at zero size until setRect sets them.
     */
    private final RectF boxRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    private final RectF centerRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    private float centerX = 0.0F;
    private float centerY = 0.0F;
    private String resultInfo = null;
    private String tipText = null;
    /**
     * Built in onSizeChanged, so it is null before the first layout; each text is drawn only when
     * its layout is non-null.
     */
    private StaticLayout tipLayout = null;
    private float tipOffsetY = 0.0F;
    private StaticLayout resultLayout = null;
    private float resultOffsetY = 0.0F;

    public CalibrationRectView(Context context, AttributeSet attributeSet) { this(context, attributeSet, 0); }

    public CalibrationRectView(Context context, AttributeSet attributeSet, int defStyleAttr) { this(context, attributeSet, defStyleAttr, 0); }

    public CalibrationRectView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.linePaint.setColor(Color.YELLOW);
        this.linePaint.setStrokeWidth(3.0F);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(40.0F);
        tipText = getContext().getString(R.string.camera_aftersale_calibration_tip);
    }

    /**
     * Example: box (100, 200, 500, 600) gives center (300, 400) and crosshair box (275, 375, 325,
     * 425); the result text starts at y 600 and the tip ends at y 200. Before the first size
     * change the tip offset is left for onSizeChanged to compute. Passing redraw as false updates
     * the geometry without invalidating.
     */
    public void setRect(float left, float top, float right, float bottom, boolean redraw) {
        this.boxRect.set(left, top, right, bottom);
        this.centerX = this.boxRect.centerX();
        this.centerY = this.boxRect.centerY();
        // crosshair box around the center
        this.centerRect.set(this.centerX - 25.0F, this.centerY - 25.0F, this.centerX + 25.0F, this.centerY + 25.0F);
        this.resultOffsetY = this.boxRect.bottom;
        if (this.tipLayout != null)
            this.tipOffsetY = this.boxRect.top - this.tipLayout.getHeight();
        if (redraw)
            invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(this.boxRect, this.linePaint);
        float f = this.centerX;
        RectF rectF1 = this.centerRect;
        // Vertical crosshair arm, 50 px tall, through centerX.
        canvas.drawLine(f, rectF1.top, f, rectF1.bottom, this.linePaint);
        RectF rectF2 = this.centerRect;
        f = rectF2.left;
        float f1 = this.centerY;
        // Horizontal crosshair arm, 50 px wide, through centerY.
        canvas.drawLine(f, f1, rectF2.right, f1, this.linePaint);
        if (this.tipLayout != null) {
            canvas.save();
            // The layouts span the full view width and center their lines, so only a vertical
            // shift is needed.
            canvas.translate(0.0F, this.tipOffsetY);
            this.tipLayout.draw(canvas);
            canvas.restore();
        }
        if (this.resultLayout != null) {
            canvas.save();
            canvas.translate(0.0F, this.resultOffsetY);
            this.resultLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Rebuilds the tip at the new width and recomputes its offset so its bottom edge meets the
        // box top; the result text is rebuilt only if it is set.
        this.tipLayout = StaticLayout.Builder.obtain(this.tipText, 0, this.tipText.length(), textPaint, width).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        this.tipOffsetY = this.boxRect.top - this.tipLayout.getHeight();
        if (!TextUtils.isEmpty(this.resultInfo))
            this.resultLayout = StaticLayout.Builder.obtain(this.resultInfo, 0, this.resultInfo.length(), this.textPaint, width).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    /**
     * Null or empty text clears the result; otherwise the layout is built at the current view
     * width. The view redraws either way.
     */
    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
        if (!TextUtils.isEmpty(resultInfo)) {
            this.resultLayout = StaticLayout.Builder.obtain(this.resultInfo, 0, this.resultInfo.length(), this.textPaint, getWidth()).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        } else {
            this.resultLayout = null;
        }
        invalidate();
    }
}
