/*
 * Starts one anti-interference test item for CameraAntiInterferenceTest. It blocks on the owner's
 * pendingLock, then takes the TX parameter at txParamIndex, stores it in the owner's
 * currentTxParam and marks it tested. It copies the matching default power onto it and has the
 * owner apply that power through updatePower. On success it puts a filled CellularReportResult and
 * test settings on the intent and starts the activity for a result; on failure it stores the
 * returned value as the power and posts a ResetTestRunnable through runOnUiThread.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.content.Intent;
import android.preference.Preference;

import java.util.ArrayList;

import rf.AntennaTxParams;
import rf.RfTxResult;
import report.CellularReportResult;
import app.log.Logger;

/**
 * Runnable for starting anti-interference test item.
 */
class CameraAntiInterferenceStartTask implements Runnable {
    final CameraAntiInterferenceTest owner;
    final int index;
    final Intent intent;
    final Preference preference;

    CameraAntiInterferenceStartTask(final CameraAntiInterferenceTest owner, final int index,
            final Preference preference, final Intent intent) {
        this.owner = owner;
        this.index = index;
        this.preference = preference;
        this.intent = intent;
    }

    @Override
    public void run() {
        Logger.info("CameraAntiInterferenceTest", "startNextItem, run start");
        // Nothing below reads the owner's parameter list until the pending lock is opened.
        owner.pendingLock.block();
        owner.currentTxParam = (AntennaTxParams) owner.txParamList.get(owner.txParamIndex);
        owner.currentTxParam.setTested(true);
        CellularReportResult cellularReportResult = new CellularReportResult();
        // Every default entry whose tech, band and antenna all match overwrites the power, so with
        // several matches the last one wins. With no match the param keeps its own power and the
        // report's default power is never set.
        for (AntennaTxParams params : (ArrayList<AntennaTxParams>) owner.defaultTxParams) {
            if (params.getTech() == owner.currentTxParam.getTech()
                    && params.getBand() == owner.currentTxParam.getBand()
                    && params.getAntenna() == owner.currentTxParam.getAntenna()) {
                owner.currentTxParam.setPower(params.getPower());
                cellularReportResult.setDefaultPower(String.valueOf(params.getPower()));
                Logger.info("CameraAntiInterferenceTest", "startNextItem, default tech: " + params.getTech()
                        + ", band: " + params.getBand() + ", antenna: " + params.getAntenna()
                        + ", power: " + params.getPower());
            }
        }
        int power = owner.updatePower(owner.currentTxParam);
        // Only a returned power strictly greater than SET_RF_TX_FAIL's code counts as success; an
        // equal or lower value takes the error branch.
        if (RfTxResult.SET_RF_TX_FAIL.code < power) {
            Logger.info("CameraAntiInterferenceTest", "startNextItem, updatePower completed, power: " + power);
            cellularReportResult.setTech(owner.currentTxParam.getTech());
            cellularReportResult.setBand(owner.currentTxParam.getBand());
            cellularReportResult.setAntenna(owner.currentTxParam.getAntenna());
            cellularReportResult.setChannel(owner.currentTxParam.getChannel());
            cellularReportResult.setPower(power);
            intent.putExtra("test_duration", owner.durationTime);
            intent.putExtra("EXTRA_MODEL_TEST", true);
            intent.putExtra("sensor_mode", owner.targetPower);
            intent.putExtra("one_cellular_report_result", cellularReportResult);
            intent.putExtra("current_times", owner.repeatRound);
            // The request code is the item index plus 90000, for example index 3 gives 90003, so
            // the index is the request code minus 90000.
            owner.startActivityForResult(intent,
                    index + 90000);
            Logger.info("CameraAntiInterferenceTest", "startNextItem, run end");
        } else {
            Logger.error("CameraAntiInterferenceTest", "startNextItem, update power error, power: "
                    + power + ", index: " + index);
            // The failure value itself becomes the param's power before the reset runs on the UI
            // thread.
            owner.currentTxParam.setPower(power);
            owner.runOnUiThread(new ResetTestRunnable(this));
        }
    }

}
