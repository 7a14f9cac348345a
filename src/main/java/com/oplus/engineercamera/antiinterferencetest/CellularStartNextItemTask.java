/*
 * Runs one cellular test item for CellularFragment. It blocks on the fragment's conditionVariable,
 * which CellularFragmentCallback opens when band initialisation completes. It then takes the TX
 * parameter at listIndex, marks it tested, measures its power through the fragment and builds a
 * CellularReportResult from the parameter fields, the measured power and the current sensor mode.
 * On success the report and test settings go on the intent and the activity is started for a
 * result; on failure the report is added to failedReports and CellularPowerFailTask is posted to
 * the UI thread.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.content.Intent;

import androidx.preference.Preference;

import rf.AntennaTxParams;
import rf.RfTxResult;
import report.CellularReportResult;
import app.log.Logger;

class CellularStartNextItemTask implements Runnable {
    final CellularFragment fragment;
    final int index;
    final Intent intent;
    final Preference preference;

    CellularStartNextItemTask(CellularFragment fragment, int index, Preference preference, Intent intent) {
        this.fragment = fragment;
        this.index = index;
        this.preference = preference;
        this.intent = intent;
    }

    @Override
    public void run() {
        Logger.info("CellularFragment", "startNextItem, run start");
        this.fragment.conditionVariable.block();
        this.fragment.txParam = (AntennaTxParams) this.fragment.currentList.get(this.fragment.listIndex);
        this.fragment.txParam.setTested(true);
        // The report is filled before the success check, so a failed item still lands in
        // failedReports with all of its parameters.
        CellularReportResult cellularReportResult = new CellularReportResult();
        Logger.info("CellularFragment", "startNextItem, default tech: " + this.fragment.txParam.getTech() + ", band: " + this.fragment.txParam.getBand() + ", antenna: " + this.fragment.txParam.getAntenna() + ", power: " + this.fragment.txParam.getPower() + ", startRB" + this.fragment.txParam.getStartRb() + ", numRB: " + this.fragment.txParam.getNumRb() + ", dutyCycle" + this.fragment.txParam.getDutyCycle() + ", bandWidth: " + this.fragment.txParam.getBandWidth());
        int measurePower = this.fragment.measurePower(this.fragment.txParam);
        Logger.info("CellularFragment", "startNextItem, updatePower completed, power: " + measurePower);
        cellularReportResult.setTech(this.fragment.txParam.getTech());
        cellularReportResult.setBand(this.fragment.txParam.getBand());
        cellularReportResult.setAntenna(this.fragment.txParam.getAntenna());
        cellularReportResult.setChannel(this.fragment.txParam.getChannel());
        cellularReportResult.setPower(measurePower);
        cellularReportResult.setStartRb(this.fragment.txParam.getStartRb());
        cellularReportResult.setNumRb(this.fragment.txParam.getNumRb());
        cellularReportResult.setDutyCycle(this.fragment.txParam.getDutyCycle());
        cellularReportResult.setBandWidth(this.fragment.txParam.getBandWidth());
        cellularReportResult.setSensorMode(this.fragment.currentTxValue);
        // Success only when the measured power is strictly greater than SET_RF_TX_FAIL's code.
        if (RfTxResult.SET_RF_TX_FAIL.code < measurePower) {
            this.intent.putExtra("test_duration", this.fragment.durationTime);
            this.intent.putExtra("EXTRA_MODEL_TEST", true);
            this.intent.putExtra("sensor_mode", this.fragment.currentTxValue);
            this.intent.putExtra("one_cellular_report_result", cellularReportResult);
            this.intent.putExtra("current_times", this.fragment.repeatIndex);
            // The request code is the index plus 9, for example index 2 gives 11, a different
            // offset from the 90000 used by CameraAntiInterferenceStartTask.
            this.fragment.startActivityForResult(this.intent, this.index + 9);
            Logger.info("CellularFragment", "startNextItem, run end");
            return;
        }
        Logger.error("CellularFragment", "startNextItem, update power error: " + measurePower + ", index: " + this.index);
        // Failed reports are kept and no activity is started for this item.
        this.fragment.failedReports.add(cellularReportResult);
        this.fragment.getActivity().runOnUiThread(new CellularPowerFailTask(this));
    }

}
