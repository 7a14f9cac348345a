/*
 * Touch listener that lets the user drag mSubGlSurfaceView by changing its left and top margins,
 * clamped to the limits given at construction.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class CameraTripleVerification$4 implements View.OnTouchListener {
    final CameraTripleVerification tripleVerification;
    final ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams;
    /**
     * Largest allowed left and top margins; with 0 they bound the dragged position.
     */
    final int maxTranslationX;
    final int maxTranslationY;
    /**
     * Raw screen position of the previous down or move event, used to compute each move's delta.
     */
    float lastX = 0.0f;
    float lastY = 0.0f;
        CameraTripleVerification$4(final CameraTripleVerification tripleVerification,ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams,int maxTranslationX, int maxTranslationY) {
        this.tripleVerification = tripleVerification;
        this.wideGlSurfaceViewLayoutParams = wideGlSurfaceViewLayoutParams;
        this.maxTranslationX = maxTranslationX;
        this.maxTranslationY = maxTranslationY;
    }

    // drags the sub preview, keeping it inside the allowed margins
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event only records the start position.
                break;
            case MotionEvent.ACTION_MOVE:
                ViewGroup.MarginLayoutParams marginLayoutParams = this.wideGlSurfaceViewLayoutParams;
                // The finger's movement since the last event is added to the margin, which is then
                // clamped to 0..max. For example, leftMargin 50 with lastX 200 and rawX 230 gives
                // 80, which becomes 60 if maxTranslationX is 60.
                marginLayoutParams.leftMargin = (int) (((float) marginLayoutParams.leftMargin) + (motionEvent.getRawX() - this.lastX));
                marginLayoutParams.topMargin = (int) (((float) marginLayoutParams.topMargin) + (motionEvent.getRawY() - this.lastY));
                if (marginLayoutParams.leftMargin < 0) {
                    marginLayoutParams.leftMargin = 0;
                }
                if (marginLayoutParams.topMargin < 0) {
                    marginLayoutParams.topMargin = 0;
                }
                if (marginLayoutParams.leftMargin > this.maxTranslationX) {
                    marginLayoutParams.leftMargin = this.maxTranslationX;
                }
                if (marginLayoutParams.topMargin > this.maxTranslationY) {
                    marginLayoutParams.topMargin = this.maxTranslationY;
                }
                // The same params object is edited in place and set again, so the view lays out at
                // the new position.
                this.tripleVerification.mSubGlSurfaceView.setLayoutParams(marginLayoutParams);
                break;
            default:
                // Other actions are consumed without updating the last position.
                return true;
        }
        this.lastX = motionEvent.getRawX();
        this.lastY = motionEvent.getRawY();
        return true;
    }
}
