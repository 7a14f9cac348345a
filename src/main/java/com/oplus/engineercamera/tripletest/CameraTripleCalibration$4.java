/*
 * Moves the sub preview surface as the user drags it. Each move event shifts the layout margins by
 * the finger's travel since the last event, clamps them to a bounded area and applies them back to
 * the view.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class CameraTripleCalibration$4 implements View.OnTouchListener {
    final CameraTripleCalibration calibration;
    final ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams;
    final int maxTranslationX;
    final int maxTranslationY;
    /**
     * Raw screen position of the previous event, so each move adds only the change since then;
     * stays 0 until a down event sets it.
     */
    float lastX = 0.0f;
    float lastY = 0.0f;

    CameraTripleCalibration$4(CameraTripleCalibration calibration, ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams, int maxTranslationX, int maxTranslationY) {
        this.calibration = calibration;
        this.wideGlSurfaceViewLayoutParams = wideGlSurfaceViewLayoutParams;
        this.maxTranslationX = maxTranslationX;
        this.maxTranslationY = maxTranslationY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            // Example: leftMargin 100, lastX 200 and a move to rawX 230 give 100 + 30 = 130 before
            // clamping.
            case MotionEvent.ACTION_MOVE:
                // Drag the sub preview, keeping it inside the allowed area
                this.wideGlSurfaceViewLayoutParams.leftMargin = (int) (((float) this.wideGlSurfaceViewLayoutParams.leftMargin) + (event.getRawX() - this.lastX));
                this.wideGlSurfaceViewLayoutParams.topMargin = (int) (((float) this.wideGlSurfaceViewLayoutParams.topMargin) + (event.getRawY() - this.lastY));
                // The clamps keep each margin between 0 and its maximum; a drag past the edge pins
                // the view there instead of letting it overshoot.
                if (this.wideGlSurfaceViewLayoutParams.leftMargin <= 0) {
                    this.wideGlSurfaceViewLayoutParams.leftMargin = 0;
                }
                if (this.wideGlSurfaceViewLayoutParams.topMargin <= 0) {
                    this.wideGlSurfaceViewLayoutParams.topMargin = 0;
                }
                if (this.wideGlSurfaceViewLayoutParams.leftMargin > this.maxTranslationX) {
                    this.wideGlSurfaceViewLayoutParams.leftMargin = this.maxTranslationX;
                }
                if (this.wideGlSurfaceViewLayoutParams.topMargin > this.maxTranslationY) {
                    this.wideGlSurfaceViewLayoutParams.topMargin = this.maxTranslationY;
                }
                calibration.mSubGlSurfaceView.setLayoutParams(this.wideGlSurfaceViewLayoutParams);
                break;
            // Other actions, such as up or cancel, return early and leave lastX and lastY
            // unchanged.
            default:
                return true;
        }
        // Down and move both fall through to here, so the next move is measured from this event.
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        return true;
    }
}
