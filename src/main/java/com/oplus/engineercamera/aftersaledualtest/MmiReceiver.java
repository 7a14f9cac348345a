/*
 * Broadcast receiver that logs each intent's action and passes the intent unchanged to
 * handleBroadcast on the CameraAfterSaleCalibrationTest given at construction, so all handling of
 * the action is left to that method.
 */
package com.oplus.engineercamera.aftersaledualtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

class MmiReceiver extends BroadcastReceiver {
        final CameraAfterSaleCalibrationTest mTest;

        MmiReceiver(CameraAfterSaleCalibrationTest test) {
            mTest = test;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("CameraAfterSaleCalibrationTest", "MMIReceiver, onReceive action: " + intent.getAction());
            mTest.handleBroadcast(intent);
        }
    }
