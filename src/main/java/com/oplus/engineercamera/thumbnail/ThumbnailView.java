/*
 * Draws a bitmap cropped to its centered square and scaled into a square whose side is the view's
 * laid-out width. With no bitmap it fills with gray. setBitmap computes the source crop, and
 * onLayout computes the destination.
 */
package com.oplus.engineercamera.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ThumbnailView extends View {

    private Bitmap bitmap = null;
    private int side = 0;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bt) {
        this.bitmap = bt;
        // A recycled bitmap is still stored, but srcRect keeps its previous crop.
        if (bt != null && !bt.isRecycled()) {
            srcRect.left = 0;
            // For a 400 wide by 600 tall bitmap, top is 100 and srcRect is (0,100,400,500). For
            // 600 by 400, top is -100, so left is 100 and srcRect is (100,0,500,400).
            int top = (this.bitmap.getHeight() -this.bitmap.getWidth())/2;
            srcRect.top = Math.max(top, 0);
            srcRect.left = Math.max(-top, 0);
            srcRect.right = srcRect.left + Math.min(this.bitmap.getWidth(), this.bitmap.getHeight());
            srcRect.bottom = srcRect.top + Math.min(this.bitmap.getWidth(), this.bitmap.getHeight());
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            canvas.drawColor(Color.GRAY);
        } else {
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the width sets the side, so the view's height does not affect the drawn square.
        side = right - left;
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = side;
        dstRect.bottom = side;
    }
}
