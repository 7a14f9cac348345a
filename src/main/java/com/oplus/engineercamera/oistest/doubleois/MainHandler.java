/*
 * Dispatches messages for the double OIS screen. Message 1 refreshes the result text. Message 2
 * arms frame processing, hides the gyro gain and SR labels, shows the gyro prompt, and in mode 3
 * takes a still picture. Other codes are ignored.
 */
package com.oplus.engineercamera.oistest.doubleois;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

class MainHandler extends Handler {

    MainHandler(DoubleOis doubleOis) {
        this.doubleOis = doubleOis;
    }

    @Override  // android.os.Handler
    public void handleMessage(Message message) {
        int i = message.what;
        switch(i) {
        case 1:
            doubleOis.updateTextView();
            break;
        case 2:
            doubleOis.mPreviewImageAvailableCallback.startCalibrate();
            doubleOis.mGyroGainTV.setVisibility(View.INVISIBLE);
            doubleOis.mSrCalibrationTV.setVisibility(View.INVISIBLE);
            doubleOis.mOisResult.setText(R.string.gyro_prompt);
            if(3 == doubleOis.mCurrentGyroGainMode) {
                doubleOis.mCameraManager.takePicture(CameraUtil.getNewJpegPath());
            }
            break;
        default:
        }
    }

    final DoubleOis doubleOis;
}
