/*
 * Click handler that clears the result text and sTestPass, then queues one fresh what=1 request on
 * mRgbBackgroundHandler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

    class CameraTripleVerification$7 implements View.OnClickListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$7(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View view) {
        this.verification.mResultView.setText(this.verification.getResources().getString(R.string.camera_verification_result));
        CameraTripleVerification.sTestPass = -1;
        // Removing pending what=1 messages first leaves at most one such request queued, so
        // repeated clicks don't stack runs; the new message carries obj 1.
        this.verification.mRgbBackgroundHandler.removeMessages(1);
        Message msg = this.verification.mRgbBackgroundHandler.obtainMessage();
        msg.what = 1;
        msg.obj = 1;
        this.verification.mRgbBackgroundHandler.sendMessage(msg);
    }
}
