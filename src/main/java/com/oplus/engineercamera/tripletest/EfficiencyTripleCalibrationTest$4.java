/*
 * Lets the user drag the tele preview surface by turning each touch move into a change of its
 * layout margins. A down event only records where the finger landed. Each move adds the
 * raw-coordinate delta since the last recorded point to leftMargin and topMargin, clamps both
 * between 0 and the maximum translation, and reapplies the params so the view follows the finger.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class EfficiencyTripleCalibrationTest$4 implements android.view.View.OnTouchListener {
    /**
     * Raw screen coordinates of the last DOWN or MOVE event; the next move measures its delta from
     * here.
     */
    float lastX = 0.0f;
    float lastY = 0.0f;
    final EfficiencyTripleCalibrationTest calibrationTest;
    /**
     * One params object is changed in place and reapplied on every move, so the margins build up
     * across events.
     */
    final ViewGroup.MarginLayoutParams teleGlSurfaceViewLayoutParams;
    /**
     * Upper limits for leftMargin and topMargin, supplied by whoever creates the listener.
     */
    final int maxTranslationX;
    final int maxTranslationY;

    EfficiencyTripleCalibrationTest$4(EfficiencyTripleCalibrationTest test, ViewGroup.MarginLayoutParams params, int maxTranslationX, int maxTranslationY) {
        this.calibrationTest = test;
        this.teleGlSurfaceViewLayoutParams = params;
        this.maxTranslationX = maxTranslationX;
        this.maxTranslationY = maxTranslationY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every other action returns before the last position is recorded.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only falls through to record the start point, so the first move's delta is
                // measured from the touch-down position.
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Drag the tele preview, clamped to the allowed area
                this.teleGlSurfaceViewLayoutParams.leftMargin += (event.getRawX() - this.lastX);
                this.teleGlSurfaceViewLayoutParams.topMargin += (event.getRawY() - this.lastY);
                if(this.teleGlSurfaceViewLayoutParams.leftMargin < 0) {
                    this.teleGlSurfaceViewLayoutParams.leftMargin = 0;
                }

                if(this.teleGlSurfaceViewLayoutParams.topMargin < 0) {
                    this.teleGlSurfaceViewLayoutParams.topMargin = 0;
                }

                if(this.teleGlSurfaceViewLayoutParams.leftMargin > this.maxTranslationX) {
                    this.teleGlSurfaceViewLayoutParams.leftMargin = this.maxTranslationX;
                }

                if(this.teleGlSurfaceViewLayoutParams.topMargin > this.maxTranslationY) {
                    this.teleGlSurfaceViewLayoutParams.topMargin = this.maxTranslationY;
                }

                // Setting the params again makes the view lay out with the new margins; changing
                // the fields alone would not move it.
                this.calibrationTest.mTeleGlSurfaceView.setLayoutParams(this.teleGlSurfaceViewLayoutParams);
                break;
            }
            default: {
                return true;
            }
        }

        this.lastX = event.getRawX();
        this.lastY = event.getRawY();
        return true;
    }
}
