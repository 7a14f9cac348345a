/*
 * Builds an RF transmit request on the owner and applies it through the owner's sensorHelper. It
 * then measures transmit power with the session and, when the reading qualifies, posts a
 * PowerTextUpdater to the UI thread. Every failure path only logs and ends the task.
 */
package com.oplus.engineercamera.darknoise;

import android.os.RemoteException;

import rf.AntennaFormatter;
import rf.AntennaTxParams;
import rf.CarrierFormatter;

import rfservice.CameraTestSession;

import app.log.Logger;

class TxMeasureTask implements Runnable {
    final InitCallback callback;
    final CameraTestSession txMeasure;

    TxMeasureTask(InitCallback initCallback, CameraTestSession session) {
        callback = initCallback;
        txMeasure = session;
    }

    @Override
    public void run() {
        try {
            // The request object is kept in owner.darkNoiseSensor, so it stays reachable after the
            // task ends.
            callback.owner.darkNoiseSensor = new AntennaTxParams();
            callback.owner.darkNoiseSensor.setTech(AntennaFormatter.NR.value);

            // Setup configuration
            callback.owner.darkNoiseSensor.setBand(78);
            callback.owner.darkNoiseSensor.setAntenna(65535);
            callback.owner.darkNoiseSensor.setCarrier(CarrierFormatter.M.value);
            callback.owner.darkNoiseSensor.setEnabled(true);

            // When setRfTx reports failure, no measurement is taken.
            boolean rfTxSet = callback.owner.sensorHelper.setRfTx(callback.owner.darkNoiseSensor);
            if(!rfTxSet) {
                Logger.e("CameraMultiDarkNoise", "onInitCompleted, setRfTx failed");
                return;
            }

            int[] powerList = this.txMeasure.measureTxPower();
            if(powerList == null) {
                Logger.e("CameraMultiDarkNoise", "onInitCompleted, txMeasure failed");
                return;
            }

            int powerArrayLength = powerList.length;
            // PowerTextUpdater reads index 1, so fewer than two entries end the task here.
            if(powerArrayLength < 2) {
                Logger.e("CameraMultiDarkNoise", "onInitCompleted, powerArrayLength： " + powerArrayLength);
                return;
            }

            Logger.i("CameraMultiDarkNoise", "onInitCompleted, pow[0]: " + powerList[0] + ", power[1]: " + powerList[1]);
            // The power is shown only when the first entry is 0 and the second is positive: {0,
            // 23} shows 23, while {1, 23} or {0, 0} shows nothing.
            if(powerList[0] == 0 && powerList[1] > 0) {
                callback.owner.runOnUiThread(new PowerTextUpdater(TxMeasureTask.this, powerList));
            }
        }
        catch(RemoteException e) {
            // A RemoteException from any call in the try block is only logged.
            Logger.e("CameraMultiDarkNoise", "onInitCompleted, e: " + e);
        }
    }
}
