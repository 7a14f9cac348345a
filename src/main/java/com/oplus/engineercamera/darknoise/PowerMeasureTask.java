/*
 * Measures transmit power on the executor thread that SensorInitCallback starts. It stores and
 * applies a fixed NR transmit request on the owner, reads a power array from the session, and
 * posts AmplifierPowerUpdater to the UI thread when the reading passes its checks. Each failure is
 * logged and ends the task without touching the UI.
 */
package com.oplus.engineercamera.darknoise;

import android.os.RemoteException;

import app.log.Logger;
import rf.AntennaFormatter;
import rf.AntennaTxParams;
import rf.CarrierFormatter;
import rfservice.CameraTestSession;

class PowerMeasureTask implements Runnable {

    final SensorInitCallback parent;
    final CameraTestSession measurer;

    PowerMeasureTask(SensorInitCallback parent, CameraTestSession measurer) {
        this.parent = parent;
        this.measurer = measurer;
    }

    @Override
    public void run() {
        try {
            // Stored on the owner before use, replacing any earlier request.
            parent.sensor.rfTxRequest = new AntennaTxParams();
            parent.sensor.rfTxRequest.setTech(AntennaFormatter.NR.value);
            parent.sensor.rfTxRequest.setBand(78);
            parent.sensor.rfTxRequest.setAntenna(65535);
            parent.sensor.rfTxRequest.setCarrier(CarrierFormatter.M.value);
            parent.sensor.rfTxRequest.setEnabled(true);
            // If the transmitter cannot be set up there is nothing to measure, so the task stops
            // here.
            if (!parent.sensor.rfTxManager.setRfTx(parent.sensor.rfTxRequest)) {
                Logger.error("CameraSensorDarkNoise", "onInitCompleted, setRfTx failed");
                return;
            }

            int[] power = measurer.txMeasure();
            if (power == null) {
                Logger.error("CameraSensorDarkNoise", "onInitCompleted, txMeasure failed");
                return;
            }

            int len = power.length;
            // Both power[0] and power[1] are read below, so shorter arrays are rejected.
            if (len < 2) {
                Logger.error("CameraSensorDarkNoise", "onInitCompleted, powerArrayLength： " + len);
                return;
            }

            Logger.debug("CameraSensorDarkNoise", "onInitCompleted, pow[0]: " + power[0]
                    + ", power[1]: " + power[1]);
            // Shows the value only when the first element is 0 and the second is positive; [0, 23]
            // shows 23, while [1, 23] or [0, 0] shows nothing.
            if (power[0] == 0 && power[1] > 0) {
                parent.sensor.runOnUiThread(new AmplifierPowerUpdater(this, power));
            }
        } catch (RemoteException e) {
            Logger.error("CameraSensorDarkNoise", "onInitCompleted, e: " + e);
        }
    }
}
