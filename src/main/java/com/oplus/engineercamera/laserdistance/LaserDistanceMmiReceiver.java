/*
 * Lets broadcasts drive the distance screen: each of the two actions that LaserDistanceTest
 * registers performs a click on the matching 100 mm or 600 mm button, reusing the tap path through
 * onClick. Other actions are only logged.
 */
package com.oplus.engineercamera.laserdistance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.Logger;

class LaserDistanceMmiReceiver extends BroadcastReceiver {

    final LaserDistanceTest distanceTest;

    LaserDistanceMmiReceiver(LaserDistanceTest test) {
        this.distanceTest = test;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("LaserDistanceTest", "onReceive, action: " + action);
        if (TextUtils.equals(action,
                LaserDistanceTest.LASER_DISTANCE_ONE_HUANDRED_MM)) {
            this.distanceTest.oneHundredButton.performClick();
        } else if (TextUtils.equals(action,
                LaserDistanceTest.LASER_DISTANCE_SIX_HUANDRED_MM)) {
            this.distanceTest.sixHundredButton.performClick();
        }
    }
}
