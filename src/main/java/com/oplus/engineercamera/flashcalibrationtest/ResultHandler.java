/*
 * Applies check outcomes from PreviewImageListener to the FlashEnvironmentCheck screen on the
 * looper this handler was created on. The WeakReference lets the activity be collected while
 * messages are pending, and messages that arrive after that are dropped.
 */
package com.oplus.engineercamera.flashcalibrationtest;

import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import java.lang.ref.WeakReference;

import app.log.Logger;
import app.type.TestType;
import app.util2.CameraUtil;

class ResultHandler extends Handler
{

    private WeakReference activityRef;

    public ResultHandler(FlashEnvironmentCheck flashenvironmentcheck)
    {
        activityRef = null;
        activityRef = new WeakReference(flashenvironmentcheck);
    }

    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        FlashEnvironmentCheck flashenvironmentcheck = (FlashEnvironmentCheck)activityRef.get();
        if (flashenvironmentcheck == null)
            return;
        Logger.i("FlashEnvironmentCheck", (new StringBuilder()).append("handleMessage, message.what: ").append(message.what).toString());
        switch(message.what)
        {
        // Message 1 means the bright stage passed: it shows green pass text and saves result 1.
        case 1:
            flashenvironmentcheck.textViewResult.setTextColor(flashenvironmentcheck.getResources().getColor(R.color.green));
            flashenvironmentcheck.textViewResult.setText(flashenvironmentcheck.getResources().getString(R.string.pass));
            flashenvironmentcheck.setTitle(R.string.dark_environment_check);
            CameraUtil.saveSingleItemTestResultB(flashenvironmentcheck.getIntent(), TestType.FLASHLIGHT_ENVIRONMENT_TEST, 1);
            break;

        // Message 0 means the dark stage passed and the bright stage begins.
        case 0:
            flashenvironmentcheck.setTitle(R.string.bright_environment_check);
            break;

        // Message 2 means five checks failed. The failing code indexes resultArray, so it must lie
        // within that array. It saves result 3 and finishes the activity 2000 ms later via message
        // 3.
        case 2:
            flashenvironmentcheck.textViewResult.setTextColor(flashenvironmentcheck.getResources().getColor(R.color.red));
            flashenvironmentcheck.textViewResult.setText(flashenvironmentcheck.resultArray[((Integer)message.obj).intValue()]);
            CameraUtil.saveSingleItemTestResultB(flashenvironmentcheck.getIntent(), TestType.FLASHLIGHT_ENVIRONMENT_TEST, 3);
            flashenvironmentcheck.resultHandler.removeMessages(3);
            flashenvironmentcheck.resultHandler.sendEmptyMessageDelayed(3, 2000L);
            break;

        // Message 3 closes the activity.
        case 3:
            flashenvironmentcheck.finish();
            break;

        }
    }
}
