/*
 * Touch listener that lets the user drag mTeleGlSurfaceView by shifting its left and top margins.
 * Both margins stay between 0 and the limits passed to the constructor.
 */
package com.oplus.engineercamera.tripletest;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class EfficiencyTripleVerificationTest$6 implements View.OnTouchListener {
    final EfficiencyTripleVerificationTest verificationTest;
    /**
     * Raw screen coordinates of the previous event; they start at 0 and are overwritten by each
     * down or move.
     */
    float lastX = 0.0F;
    float lastY = 0.0F;
    final /* synthetic */ int maxTranslationX;
    final /* synthetic */ int maxTranslationY;
    final /* synthetic */ ViewGroup.MarginLayoutParams teleGlSurfaceViewLayoutParams;

    EfficiencyTripleVerificationTest$6(EfficiencyTripleVerificationTest efficiencyTripleVerificationTest, ViewGroup.MarginLayoutParams marginLayoutParams, int maxTranslationX, int maxTranslationY) {
        this.verificationTest = efficiencyTripleVerificationTest;
        this.teleGlSurfaceViewLayoutParams = marginLayoutParams;
        this.maxTranslationX = maxTranslationX;
        this.maxTranslationY = maxTranslationY;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // A down event only records the starting position. Any action other than down or move,
        // such as cancel, is consumed without changing anything.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_MOVE) {
                return true;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = this.teleGlSurfaceViewLayoutParams;
            // The margin shifts by the raw movement since the last event, truncated by the cast.
            // For example, topMargin 40 with lastY 300 and rawY 280.5 gives 20.5, which becomes
            // 20.
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin + (motionEvent.getRawX() - this.lastX));
            ViewGroup.MarginLayoutParams marginLayoutParams2 = this.teleGlSurfaceViewLayoutParams;
            marginLayoutParams2.topMargin = (int) (marginLayoutParams2.topMargin + (motionEvent.getRawY() - this.lastY));
            ViewGroup.MarginLayoutParams marginLayoutParams3 = this.teleGlSurfaceViewLayoutParams;
            // Clamping to 0 and then to the maximum keeps each margin within 0 to maxTranslationX
            // or maxTranslationY; a margin of -15 becomes 0.
            if (marginLayoutParams3.leftMargin < 0) {
                marginLayoutParams3.leftMargin = 0;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams4 = this.teleGlSurfaceViewLayoutParams;
            if (marginLayoutParams4.topMargin < 0) {
                marginLayoutParams4.topMargin = 0;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams5 = this.teleGlSurfaceViewLayoutParams;
            if (marginLayoutParams5.leftMargin > this.maxTranslationX) {
                marginLayoutParams5.leftMargin = this.maxTranslationX;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams6 = this.teleGlSurfaceViewLayoutParams;
            if (marginLayoutParams6.topMargin > this.maxTranslationY) {
                marginLayoutParams6.topMargin = this.maxTranslationY;
            }
            // Setting the layout params again makes the view lay out at the new margins.
            this.verificationTest.mTeleGlSurfaceView.setLayoutParams(this.teleGlSurfaceViewLayoutParams);
        }
        this.lastX = motionEvent.getRawX();
        this.lastY = motionEvent.getRawY();
        // Returning true for every event, including down, keeps the following move events coming
        // to this listener.
        return true;
    }
}
