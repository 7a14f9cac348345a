/*
 * Touch listener that lets the user drag mWideGlSurfaceView by shifting its left and top margins.
 * Both margins stay between 0 and the limits passed to the constructor.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class EfficiencyTripleVerificationTest$5 implements View.OnTouchListener {
    final EfficiencyTripleVerificationTest verificationTest;
    /**
     * Raw screen coordinates of the previous event; they start at 0 and are overwritten by each
     * down or move.
     */
    float lastX = 0.0F;
    float lastY = 0.0F;
    final /* synthetic */ int maxTranslationX;
    final /* synthetic */ int maxTranslationY;
    final /* synthetic */ ViewGroup.MarginLayoutParams wideGlSurfaceViewLayoutParams;

    EfficiencyTripleVerificationTest$5(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, ViewGroup.MarginLayoutParams marginLayoutParams, int maxTranslationX, int maxTranslationY) {
        this.verificationTest = efficiencyTripleVerificationTest;
        this.wideGlSurfaceViewLayoutParams = marginLayoutParams;
        this.maxTranslationX = maxTranslationX;
        this.maxTranslationY = maxTranslationY;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // A down event only records the starting position. Any action other than down or move,
        // such as up, is consumed without changing anything.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = this.wideGlSurfaceViewLayoutParams;
            // The margin grows by the finger's raw movement since the last event, and the cast
            // truncates. For example, leftMargin 100 with lastX 200 and rawX 230.7 gives 130.
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin + (motionEvent.getRawX() - this.lastX));
            ViewGroup.MarginLayoutParams marginLayoutParams2 = this.wideGlSurfaceViewLayoutParams;
            marginLayoutParams2.topMargin = (int) (marginLayoutParams2.topMargin + (motionEvent.getRawY() - this.lastY));
            ViewGroup.MarginLayoutParams marginLayoutParams3 = this.wideGlSurfaceViewLayoutParams;
            // Clamping to 0 and then to the maximum keeps each margin within 0 to maxTranslationX
            // or maxTranslationY; with maxTranslationX 500, a margin of 540 becomes 500.
            if (marginLayoutParams3.leftMargin < 0) {
                marginLayoutParams3.leftMargin = 0;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams4 = this.wideGlSurfaceViewLayoutParams;
            if (marginLayoutParams4.topMargin < 0) {
                marginLayoutParams4.topMargin = 0;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams5 = this.wideGlSurfaceViewLayoutParams;
            if (marginLayoutParams5.leftMargin > this.maxTranslationX) {
                marginLayoutParams5.leftMargin = this.maxTranslationX;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams6 = this.wideGlSurfaceViewLayoutParams;
            if (marginLayoutParams6.topMargin > this.maxTranslationY) {
                marginLayoutParams6.topMargin = this.maxTranslationY;
            }
            // Setting the layout params again makes the view lay out at the new margins.
            this.verificationTest.mWideGlSurfaceView.setLayoutParams(this.wideGlSurfaceViewLayoutParams);
        }
        this.lastX = motionEvent.getRawX();
        this.lastY = motionEvent.getRawY();
        // Returning true for every event, including down, keeps the following move events coming
        // to this listener.
        return true;
    }
}
