/*
 * Click handler that resets the result text and sTestPass, then queues one what=1 request on
 * mTeleBackgroundHandler.
 */
package com.oplus.engineercamera.tripletest;

import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

    class CameraTripleVerification$9 implements View.OnClickListener {
    final CameraTripleVerification verification;
    CameraTripleVerification$9(CameraTripleVerification verification) {
        this.verification = verification;
    }

    @Override
    public void onClick(View view) {
        this.verification.mResultView.setText(this.verification.getResources().getString(R.string.camera_verification_result));
        CameraTripleVerification.sTestPass = -1;
        // Dropping queued what=1 messages before sending keeps a single pending request even after
        // rapid clicks; this one carries obj 3.
        this.verification.mTeleBackgroundHandler.removeMessages(1);
        Message msg = this.verification.mTeleBackgroundHandler.obtainMessage();
        msg.what = 1;
        msg.obj = 3;
        this.verification.mTeleBackgroundHandler.sendMessage(msg);
    }
}
