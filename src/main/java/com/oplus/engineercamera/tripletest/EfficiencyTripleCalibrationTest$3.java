/*
 * Lets the user drag the wide GL surface view by shifting its left and top margins with each
 * finger movement, keeping both margins between zero and the given maximum translations.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class EfficiencyTripleCalibrationTest$3 implements View.OnTouchListener {
    /**
     * Raw screen coordinates of the previous down or move event; each move adds the difference
     * from these to the margins.
     */
    float lastX;
    float lastY;
    final EfficiencyTripleCalibrationTest calibrationTest;
    final int maxTranslationX;
    final int maxTranslationY;
    final ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams;

    EfficiencyTripleCalibrationTest$3(EfficiencyTripleCalibrationTest efficiencyTripleCalibrationTest, ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2) {
        this.calibrationTest = efficiencyTripleCalibrationTest;
        this.wideGlSurfaceViewLayoutParams = marginLayoutParams;
        this.maxTranslationX = i;
        this.maxTranslationY = i2;
        this.lastX = 0.0f;
        this.lastY = 0.0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used so the delta is not affected by the view moving under
                // the finger. Example: a leftMargin of 100, lastX of 300 and rawX of 340 give 140,
                // which a maxTranslationX of 120 clamps to 120.
                this.wideGlSurfaceViewLayoutParams.leftMargin = (int) (((float) this.wideGlSurfaceViewLayoutParams.leftMargin) + (event.getRawX() - this.lastX));
                this.wideGlSurfaceViewLayoutParams.topMargin = (int) (((float) this.wideGlSurfaceViewLayoutParams.topMargin) + (event.getRawY() - this.lastY));
                if (this.wideGlSurfaceViewLayoutParams.leftMargin < 0) {
                    this.wideGlSurfaceViewLayoutParams.leftMargin = 0;
                }
                if (this.wideGlSurfaceViewLayoutParams.topMargin < 0) {
                    this.wideGlSurfaceViewLayoutParams.topMargin = 0;
                }
                if (this.wideGlSurfaceViewLayoutParams.leftMargin > this.maxTranslationX) {
                    this.wideGlSurfaceViewLayoutParams.leftMargin = this.maxTranslationX;
                }
                if (this.wideGlSurfaceViewLayoutParams.topMargin > this.maxTranslationY) {
                    this.wideGlSurfaceViewLayoutParams.topMargin = this.maxTranslationY;
                }
                this.calibrationTest.mWideGlSurfaceView.setLayoutParams(this.wideGlSurfaceViewLayoutParams);
                break;
            // Other actions, such as up or cancel, return early without updating the last
            // position; the next down event resets it before any move.
            default:
                return true;
        }
        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        return true;
    }
}
