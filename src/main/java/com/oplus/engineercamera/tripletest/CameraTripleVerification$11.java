/*
 * Click listener that clears the result text, resets sTestPass to -1 and queues a verification
 * request with argument 2 on mTeleBackgroundHandler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

class CameraTripleVerification$11 implements View.OnClickListener {
    final CameraTripleVerification tripleVerification;

    CameraTripleVerification$11(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void onClick(View view) {
        this.tripleVerification.mResultView.setText(this.tripleVerification.getResources().getString(R.string.camera_verification_result));
        CameraTripleVerification.sTestPass = -1;
        // Pending message 1 entries are removed first, so repeated clicks leave only the newest
        // verification request queued.
        this.tripleVerification.mTeleBackgroundHandler.removeMessages(1);
        Message obtainMessage = this.tripleVerification.mTeleBackgroundHandler.obtainMessage();
        obtainMessage.what = 1;
        obtainMessage.obj = Integer.valueOf(2);
        this.tripleVerification.mTeleBackgroundHandler.sendMessage(obtainMessage);
    }

}
