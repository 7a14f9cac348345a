/*
 * Main-loop display for the laser focus test. The what value posted by LaserCaptureCallback from
 * the mode tag selects which stored result goes into resultView, and that result's pass flag is
 * copied into the static defaultMode. The shared tail then paints reminderView green for 1 and red
 * for 0, or clears both views for -1, the value each button sets before a new request.
 */
package com.oplus.engineercamera.laserfocustest;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.oplus.engineercamera.R;

import app.log.Logger;

class LaserTestHandler extends Handler {
    final CameraLaserFocusTest laserTest;

    LaserTestHandler(CameraLaserFocusTest cameraLaserFocusTest) {
        this.laserTest = cameraLaserFocusTest;
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        int i;
        super.handleMessage(message);
        Logger.i("CameraLaserFocusTest", "handleMessage, what:" + message.what);
        switch (message.what) {
            case 0:
                this.laserTest.resultView.setText(this.laserTest.getString(R.string.camera_laser_focus_close));
                // Cases 0 and 1 both use the openDone flag and differ only in the label shown.
                CameraLaserFocusTest.defaultMode = this.laserTest.openDone ? 1 : 0;
                break;
            case 1:
                this.laserTest.resultView.setText(this.laserTest.getString(R.string.camera_laser_focus_open));
                CameraLaserFocusTest.defaultMode = this.laserTest.openDone ? 1 : 0;
                break;
            case 2:
                this.laserTest.resultView.setText(this.laserTest.xtalkText);
                CameraLaserFocusTest.defaultMode = this.laserTest.xtalkDone ? 1 : 0;
                break;
            case 3:
                this.laserTest.resultView.setText(this.laserTest.offsetText);
                CameraLaserFocusTest.defaultMode = this.laserTest.offsetDone ? 1 : 0;
                break;
            case 5:
                // accepted range is the target distance +/- 10%
                int i2 = (int) (this.laserTest.verifyStep * 0.9f);
                int i3 = (int) (this.laserTest.verifyStep * 1.1f);
                String format = "[" + i2 + ", " + i3 + "]";
                // Bounds are truncated to int and inclusive. verifyStep 600 gives [540, 660] and
                // 100 gives [90, 110], so a reading of 660 passes and 661 fails.
                if (600 == this.laserTest.verifyStep) {
                    this.laserTest.verifyText = this.laserTest.getString(R.string.camera_focus_tof_far_distance_verification) + ": " + this.laserTest.verificationOffset + format;
                    // verifyFarDone and verifyNearDone are only ever set to true, so one passing
                    // reading keeps the flag even if later readings fail.
                    if (i2 > this.laserTest.verificationOffset || i3 < this.laserTest.verificationOffset) {
                        i = 0;
                    } else {
                        this.laserTest.verifyFarDone = true;
                        i = 1;
                    }
                    CameraLaserFocusTest.defaultMode = i;
                } else if (100 == this.laserTest.verifyStep) {
                    this.laserTest.verifyText = this.laserTest.getString(R.string.camera_focus_tof_near_distance_verification) + ": " + this.laserTest.verificationOffset + format;
                    if (i2 > this.laserTest.verificationOffset || i3 < this.laserTest.verificationOffset) {
                        i = 0;
                    } else {
                        this.laserTest.verifyNearDone = true;
                        i = 1;
                    }
                    CameraLaserFocusTest.defaultMode = i;
                }
                Logger.d("CameraLaserFocusTest", "onCaptureCompleted, distance: " + this.laserTest.verifyText);
                this.laserTest.resultView.setText(this.laserTest.verifyText);
                break;
        }
        // For a what with no case, nothing above changes, so these views reflect whatever
        // defaultMode already held.
        if (1 == CameraLaserFocusTest.defaultMode) {
            this.laserTest.reminderView.setTextColor(Color.GREEN);
            this.laserTest.reminderView.setText(this.laserTest.getString(R.string.pass));
        } else if (CameraLaserFocusTest.defaultMode == 0) {
            this.laserTest.reminderView.setTextColor(Color.RED);
            this.laserTest.reminderView.setText(this.laserTest.getString(R.string.fail));
        } else if (-1 == CameraLaserFocusTest.defaultMode) {
            this.laserTest.resultView.setText("");
            this.laserTest.reminderView.setText("");
        }
    }
}
