/*
 * Runs suppression-ratio UI updates on the handler's thread. Message 1 hides the arrow and shows
 * the final result. Message 2 moves the arrow to the latest arrowX and arrowY. Any other code does
 * nothing.
 */
package com.oplus.engineercamera.oistest;

import android.os.Handler;
import android.os.Message;

class OisSuppressionRatioHandler extends Handler {
    final CameraOisSuppressionRatioTest ratioTest;

    OisSuppressionRatioHandler(CameraOisSuppressionRatioTest ratioTest) {
        this.ratioTest = ratioTest;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ratioTest.centerArrowView.hideArrow();
                ratioTest.updateResult();
                break;
            case 2:
                ratioTest.centerArrowView.setCenterOffset(ratioTest.arrowX, ratioTest.arrowY);
                break;
            default:
                break;
        }
    }

}
