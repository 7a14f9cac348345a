/*
 * Runs camera anti-interference checks. Each camera with a non-empty configured sensor-mode list
 * becomes a list item, and each item is run once for every sensor mode, for every RF transmit
 * parameter set and for every repeat round. The fields modeIndex, txParamIndex and repeatRound act
 * as a nested counter that continueOrShowDialog advances after each result reaches
 * onActivityResult. currentItemIndex and isTesting drive the automatic walk over all items, which
 * onCreate prepares. Each returned result is appended to a CSV report, and the RfBandManager is
 * released when a run ends.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.ImageOptionPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.Camera2CharacteristicsUtil;
import app.camera.CameraConstants;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import app.log.Logger;
import report.CellularReportResult;
import rf.AntennaFormatter;
import rf.AntennaTxParams;
import rf.BandInitListener;
import rf.CarrierFormatter;
import rf.RfBandManager;
import rf.RfTxResult;
import app.type.TestType;

public class CameraAntiInterferenceTest extends PreferenceActivity {

    private static final String LOG_TAG = "CameraAntiInterferenceTest";

    /**
     * Folder for the CSV report; saveResultToReport creates only this last folder level, so its
     * parent must already exist.
     */
    private static final String REPORT_DIR = CameraConstants.rootPath + "camera_antiinterference_test/";

    /**
     * True during the automatic walk over all items that onCreate prepares; while it is set, item
     * clicks are ignored and each finished item moves on to the next.
     */
    private boolean isTesting = false;

    private AlertDialog.Builder dialogBuilder = null;

    /**
     * Sensor-mode arrays read from configuration, one per camera; getModeValue and
     * executeNextAction pick one by the item's intent action.
     */
    private int[] frontMipiModes = null;
    private int[] secondFrontMipiModes = null;
    private int[] rearMipiModes = null;
    private int[] secondRearMipiModes = null;
    private int[] thirdRearMipiModes = null;

    /**
     * Holds the non-empty mode arrays in the order front, second front, rear, second rear, third
     * rear; the automatic walk indexes it by currentItemIndex, so its positions must match the
     * preference positions.
     */
    private List sensorModeLists = new ArrayList();
    /**
     * Index of the next sensor mode to run within the current item's array; it is incremented
     * right after a mode is handed to startNextItem.
     */
    int modeIndex = 0;
    int currentItemIndex = 0;
    /**
     * Set to 3 when any run of the current item returns result code 3, and set to 1 once that
     * failure has been reported, so a single failed run fails the whole item.
     */
    private int failFlag = 0;
    private int tipsNumber = 0;
    private String tipsText = null;

    private TestType testType = TestType.ANTI_INTERFERENCE_TEST;
    /**
     * Per-item outcome by preference position: 1 for pass, 0 for fail.
     */
    private int[] itemResults = null;

    /**
     * Transmit parameter sets, taken from the launching intent or, if it carries none, from
     * defaultTxParams.
     */
    ArrayList txParamList = null;
    private int repeatTimes = 1;
    /**
     * Zero-based round counter; the runs of an item are repeated repeatTimes times.
     */
    int repeatRound = 0;

    private RfBandManager rfController = null;
    /**
     * Position in txParamList for the current run; it advances only after every sensor mode has
     * been run with the current set.
     */
    int txParamIndex = 0;
    AntennaTxParams currentTxParam = null;
    /**
     * Value last passed to startNextItem or prepared by a click, and shown in the failure text; it
     * comes from the sensor-mode arrays.
     */
    int targetPower = 0;

    ArrayList defaultTxParams = new ArrayList();

    long durationTime = 0;

    /**
     * Closed when a click reacquires the RF controller, so any block() on it waits until it is
     * opened again.
     */
    ConditionVariable pendingLock = new ConditionVariable();

    private BandInitListener rfListener = new InitCompleteListener(this);

    /**
     * Only constructs a RestartCompleteListener with this activity; no field keeps the reference.
     */
    public CameraAntiInterferenceTest() {
        new RestartCompleteListener(this);
    }

    /**
     * Runs the item's start task on a fresh single-thread executor. shutdown() lets that one task
     * finish but stops the pool from accepting more, so no idle thread is left behind. Items that
     * are not an ImageOptionPreference only get targetPower updated.
     */
    final void startNextItem(int itemIndex, final int power) {
        Logger.debug(LOG_TAG, "startNextItem");
        final Preference preference = getPreferenceScreen().getPreference(itemIndex);
        targetPower = power;
        if (preference instanceof ImageOptionPreference) {
            Intent intent = preference.getIntent();
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.execute(new CameraAntiInterferenceStartTask(this, itemIndex, preference, intent));
            pool.shutdown();
        }
    }

    /**
     * Applies the transmit parameters and measures the output. The measurement array must hold a
     * status in slot 0 (0 meaning success) and the value in slot 1. Any other outcome returns an
     * RfTxResult code instead, so a caller must tell codes from values. For example, {0, 23}
     * returns 23, while {1, 23} returns TX_MEASURE_FAIL.
     */
    final int updatePower(AntennaTxParams params) {
        if (!rfController.setRfTx(params)) {
            Logger.error(LOG_TAG, "updatePower, setRfTx failed");
            return RfTxResult.SET_RF_TX_FAIL.code;
        }
        int[] power = rfController.txMeasure();
        if (power == null) {
            Logger.error(LOG_TAG, "updatePower, txMeasure failed");
            return RfTxResult.TX_MEASURE_RETURN_NULL.code;
        }
        int powerArrayLength = power.length;
        if (powerArrayLength < 2) {
            Logger.error(LOG_TAG, "updatePower, powerArrayLength: " + powerArrayLength);
            return RfTxResult.TX_MEASURE_RETURN_SIZE_ERROR.code;
        }
        else {
            Logger.debug(LOG_TAG, "updatePower, power[0]: " + power[0]
                                        + ", power[1]: " + power[1]);
            if (power[0] == 0) {
                return power[1];
            }
            else {
                Logger.error(LOG_TAG, "updatePower, measure failed");
                return RfTxResult.TX_MEASURE_FAIL.code;
            }
        }
    }

    /**
     * Advances the nested counter: sensor mode first, then transmit set, then repeat round. For
     * example, with 2 modes, 3 transmit sets and repeatTimes 2, the item starts 12 times before
     * its result is shown. When all runs are used up, the three counters are reset and the item is
     * reported as failed if any run set failFlag to 3, or as passed otherwise.
     */
    private void continueOrShowDialog(ImageOptionPreference preference, int[] collection, int itemIndex) {
        Logger.debug(LOG_TAG, "continueOrShowDialog");
        int power = 0;
        // modeIndex already points past the mode that just finished, so this starts the next one.
        if (this.modeIndex < collection.length) {
            power = getModeValue(preference, this.modeIndex);
            this.modeIndex++;
            startNextItem(itemIndex, power);
        }
        else {
            // All modes have run with this transmit set: move to the next set, or else begin a new
            // round from the first set.
            if (txParamIndex < txParamList.size() - 1) {
                txParamIndex++;
            }
            else if (this.repeatRound < repeatTimes - 1) {
                this.repeatRound++;
                txParamIndex = 0;
            }
            else {
                txParamIndex = 0;
                this.repeatRound = 0;
                this.modeIndex = 0;
                if (3 == failFlag) {
                    failFlag = 1;
                    showFailDialog(preference, itemIndex);
                    return;
                }
                showDialog(preference, itemIndex);
                return;
            }
            // A new transmit set or round starts again at the item's first sensor mode.
            this.modeIndex = 0;
            power = getModeValue(preference, this.modeIndex);
            this.modeIndex++;
            startNextItem(itemIndex, power);
        }
    }

    /**
     * Routes a finished run to continueOrShowDialog with the mode array that matches the item's
     * action; an action outside the five listed leaves the counters untouched and starts nothing.
     */
    private void executeNextAction(int itemIndex, ImageOptionPreference preference) {
        Logger.debug(LOG_TAG, "executeNextAction");
        String action = preference.getIntent().getAction();
        switch (action) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                continueOrShowDialog(preference, frontMipiModes, itemIndex);
            break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                continueOrShowDialog(preference, secondFrontMipiModes, itemIndex);
            break;
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                continueOrShowDialog(preference, rearMipiModes, itemIndex);
            break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                continueOrShowDialog(preference, secondRearMipiModes, itemIndex);
            break;
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                continueOrShowDialog(preference, thirdRearMipiModes, itemIndex);
            break;
        }
    }

    /**
     * Looks up the mode value at modeIndex in the array chosen by the intent action; an unmatched
     * action yields 0.
     */
    private int getModeValue(Preference preference, int modeIndex) {
        int value = 0;
        String action = preference.getIntent().getAction();
        switch (action) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                value = frontMipiModes[modeIndex];
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                value = secondFrontMipiModes[modeIndex];
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                value = rearMipiModes[modeIndex];
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                value = secondRearMipiModes[modeIndex];
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                value = thirdRearMipiModes[modeIndex];
                break;
        }
        return value;
    }

    /**
     * True only if every item recorded 1; an empty array counts as success.
     */
    private boolean isMipiTestSuccess() {
        for (int i = 0; i < itemResults.length; i++) {
            if (1 != itemResults[i]) {
                Logger.info(LOG_TAG, "isMipiTestSuccess, failed index: " + i);
                return false;
            }
        }
        return true;
    }

    /**
     * True once index has reached the number of preferences on the screen.
     */
    private boolean isAllItemsDone(int index) {
        PreferenceScreen screen = getPreferenceScreen();
        return index >= screen.getPreferenceCount();
    }

    private void releaseRfController() {
        if (rfController != null) {
            rfController.release();
            rfController = null;
        }
    }

    /**
     * Sets every item's option value to 0 so that no pass or fail mark is shown.
     */
    private void clearItemStates() {
        PreferenceScreen screen = getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (preference instanceof ImageOptionPreference) {
                ((ImageOptionPreference) preference).setOptionValue(0);
            }
        }
    }

    /**
     * Marks the item as passed. The overall pass result is saved only once every entry of
     * itemResults is 1.
     */
    private void showDialog(ImageOptionPreference preference, int itemIndex) {
        Logger.debug(LOG_TAG, "showDialog");
        preference.setOptionValue(1);
        itemResults[itemIndex] = 1;
        if (isMipiTestSuccess()) {
            Logger.info(LOG_TAG, "showDialog, set test result flag success");
            CameraUtil.saveSingleItemTestResultB(
                    getIntent(), testType, 1);
        }
        // In the automatic walk, go on to the next item; modeIndex was reset to 0 by
        // continueOrShowDialog, so the next item starts at its first mode and modeIndex becomes 1.
        if (isTesting) {
            currentItemIndex++;
            if (isAllItemsDone(currentItemIndex)) {
                isTesting = false;
                currentItemIndex = 0;
                releaseRfController();
                Logger.debug(LOG_TAG, "showDialog, All Items Test Done");
            } else {
                int power = ((int[]) sensorModeLists.get(currentItemIndex))[modeIndex];
                modeIndex++;
                startNextItem(currentItemIndex, power);
            }
        } else {
            // A single clicked item is done: re-enable the list and drop the RF controller, so the
            // next click acquires it again.
            getPreferenceScreen().setEnabled(true);
            releaseRfController();
        }
    }

    /**
     * Marks the item as failed and appends a detail line to its summary with the transmit
     * parameters and the measured power.
     */
    final void showFailDialog(ImageOptionPreference preference, int itemIndex) {
        Logger.debug(LOG_TAG, "showFailDialog");
        preference.setOptionValue(2);
        String summary = preference.getSummary() + "";
        int power = currentTxParam.getPower();
        // Values at or below SET_RF_TX_FAIL's code are treated as RfTxResult codes and shown as
        // text; larger values are shown as the number itself.
        String measure = RfTxResult.SET_RF_TX_FAIL.code >= power
                                ? RfTxResult.describe(power)
                                : String.valueOf(power);
        String tips = "\n" + tipsText + "\n" + tipsNumber
                + this.getString(R.string.anti_interference_tips, "", targetPower,
                            AntennaFormatter.format(currentTxParam.getAntenna()),
                            currentTxParam.getBand(),
                            currentTxParam.getChannel(),
                            CarrierFormatter.format(currentTxParam.getCarrier()),
                            measure,
                            currentTxParam.getTxLevel(),
                            currentTxParam.getRbOffset(),
                            currentTxParam.getRbCount(),
                            currentTxParam.getBandwidth(),
                            repeatRound + 1);
        summary = summary + "\n" + tips;
        preference.setSummary(summary);
        Logger.debug(LOG_TAG, summary);
        itemResults[itemIndex] = 0;
        // Saves the failed result (3), overwriting any earlier pass for this test type.
        CameraUtil.saveSingleItemTestResultB(getIntent(), testType, 3);
        // Same advance logic as showDialog: the next item, the end of the walk, or re-enabling the
        // list after a single clicked item.
        if (isTesting) {
            currentItemIndex++;
            if (isAllItemsDone(currentItemIndex)) {
                isTesting = false;
                currentItemIndex = 0;
                releaseRfController();
                Logger.debug(LOG_TAG, "showFailDialog, All Items Test Done");
            } else {
                int nextPower = ((int[]) sensorModeLists.get(currentItemIndex))[modeIndex];
                modeIndex++;
                startNextItem(currentItemIndex, nextPower);
            }
        } else {
            getPreferenceScreen().setEnabled(true);
            releaseRfController();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(LOG_TAG, "onActivityResult, requestCode: " + requestCode
                                + ", resultCode: " + resultCode + ", data: " + data);
        // Request codes at or above 90000 carry the item position as the offset from 90000; for
        // example, 90002 is item 2.
        if (requestCode >= 90000) {
            // Result code 3 means the run failed; failFlag keeps that until the item's last run is
            // reported.
            if (3 == resultCode) {
                failFlag = 3;
            }
            int itemIndex = requestCode - 90000;
            CellularReportResult result = (CellularReportResult) data.getParcelableExtra(
                                            "one_cellular_report_result");
            // The report row is stamped with the current time and a pass/fail string before it is
            // appended to the CSV.
            if (result != null) {
                result.setTestTime(CameraUtil.getCurrentTimeString());
                result.setTestResult(this.getString((3 == resultCode)
                                                ? R.string.fail
                                                : R.string.pass));
                saveResultToReport(result);
            }
            PreferenceScreen screen = getPreferenceScreen();
            ImageOptionPreference preference = (ImageOptionPreference) screen.getPreference(itemIndex);
            // Starts the next run or shows the item's result.
            executeNextAction(itemIndex, preference);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.camera_anti_interference_test);

        // Default transmit sets come in groups of four integers; a missing array or a length that
        // is not a positive multiple of 4 loads no defaults.
        int[] defaults = CameraConfig.getIntArray
                        ("com.oplus.engineercamera.configure.antiinterference.powerdefault");
        if (defaults == null || defaults.length < 4 || (defaults.length % 4) != 0) {
            Logger.error(LOG_TAG, "onCreate, load power default configure failed");
            Toast.makeText(this, "power default load error", Toast.LENGTH_LONG).show();
        } else {
            // each default entry is four values: antenna, band, channel, power
            for (int i = 0; i < defaults.length; i += 4) {
                AntennaTxParams item = new AntennaTxParams();
                item.setAntenna(defaults[i]);
                item.setBand(defaults[i+1]);
                item.setChannel(defaults[i+2]);
                item.setPower(defaults[i+3]);
                defaultTxParams.add(item);
                // Shows each loaded default's band and power on screen.
                Toast.makeText(this,
                                "band: " + item.getBand() + ", power: " + item.getPower(),
                                Toast.LENGTH_LONG).show();
            }
        }


        durationTime = CameraConfig.getInt("com.oplus.engineercamera.configure.antiinterference.durationtime");

        Intent intent = getIntent();
        // The caller may supply its own repeat count (default 1) and transmit sets; without the
        // sets, the defaults from configuration are used.
        repeatTimes = intent.getIntExtra("repeat_times", 1);
        txParamList = intent.getParcelableArrayListExtra("all_txparams");
        if (txParamList == null) {
            txParamList = defaultTxParams;
        }

        frontMipiModes = CameraConfig.getIntArray(
                                "com.oplus.engineercamera.configure.antiinterference.front.mipi.sensormode");
        // A camera gets an item only if its mode list is non-empty. Its intent action is the key
        // that later selects the mode array.
        if (frontMipiModes != null && frontMipiModes.length > 0) {
            sensorModeLists.add(frontMipiModes);
            Preference frontCamera = new ImageOptionPreference(this);
            frontCamera.setTitle(Camera2CharacteristicsUtil
                                    .getCameraName(Camera2CharacteristicsUtil.getFrontCameraId()));
            frontCamera.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.front.mipi.sensormode"));
            frontCamera.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(frontCamera);
        }

        secondFrontMipiModes = CameraConfig.getIntArray(
                                "com.oplus.engineercamera.configure.antiinterference.second.front.mipi.sensormode");
        if (secondFrontMipiModes != null && secondFrontMipiModes.length > 0) {
            sensorModeLists.add(secondFrontMipiModes);
            Preference secondFrontCamera = new ImageOptionPreference(this);
            secondFrontCamera.setTitle(Camera2CharacteristicsUtil
                                            .getCameraName(Camera2CharacteristicsUtil.getSecondFrontCameraId()));
            secondFrontCamera.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.second.front.mipi.sensormode"));
            secondFrontCamera.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(secondFrontCamera);
        }

        rearMipiModes = CameraConfig.getIntArray(
                                "com.oplus.engineercamera.configure.antiinterference.rear.mipi.sensormode");
        if (rearMipiModes != null && rearMipiModes.length > 0) {
            sensorModeLists.add(rearMipiModes);
            Preference rearCamera = new ImageOptionPreference(this);
            rearCamera.setTitle(Camera2CharacteristicsUtil
                                    .getCameraName(Camera2CharacteristicsUtil.getRearCameraId()));
            rearCamera.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.rear.mipi.sensormode"));
            rearCamera.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(rearCamera);
        }

        secondRearMipiModes = CameraConfig.getIntArray(
                                "com.oplus.engineercamera.configure.antiinterference.second.rear.mipi.sensormode");
        if (secondRearMipiModes != null && secondRearMipiModes.length > 0) {
            sensorModeLists.add(secondRearMipiModes);
            Preference secondRearCamera = new ImageOptionPreference(this);
            secondRearCamera.setTitle(Camera2CharacteristicsUtil
                                            .getCameraName(Camera2CharacteristicsUtil.getSecondRearCameraId()));
            secondRearCamera.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.second.rear.mipi.sensormode"));
            secondRearCamera.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(secondRearCamera);
        }

        thirdRearMipiModes = CameraConfig.getIntArray(
                                "com.oplus.engineercamera.configure.antiinterference.third.rear.mipi.sensormode");
        if (thirdRearMipiModes != null && thirdRearMipiModes.length > 0) {
            sensorModeLists.add(thirdRearMipiModes);
            Preference thirdRearCamera = new ImageOptionPreference(this);
            thirdRearCamera.setTitle(Camera2CharacteristicsUtil.
                                        getCameraName(Camera2CharacteristicsUtil.getThirdRearCameraId()));
            thirdRearCamera.setSummary(CameraConfig.getString(
                                "com.oplus.engineercamera.configure.antiinterference.third.rear.mipi.sensormode"));
            thirdRearCamera.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(thirdRearCamera);
        }

        // rf
        rfController = RfBandManager.getInstance(this);
        // The listener is attached before the first item is prepared below.
        rfController.setListener(rfListener);

        // Sized by the number of cameras with modes, and indexed by preference position in the
        // show*Dialog methods.
        itemResults = new int[sensorModeLists.size()];
        isTesting = true;
        // Prepares the first item's first mode and leaves modeIndex at 1; no run is started in
        // this method itself.
        int power = ((int[]) sensorModeLists.get(currentItemIndex))[modeIndex];
        targetPower = power;
        modeIndex++;
        clearItemStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only drops the builder reference.
        if (dialogBuilder != null) {
            dialogBuilder = null;
        }
        if (rfController != null) {
            rfController.release();
            rfController = null;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks are ignored during the automatic walk, and returning true marks them as handled.
        if (isTesting) {
            Logger.debug(LOG_TAG, "onPreferenceTreeClick, ignore preference click, key: "
                                    + preference.getKey());
            return true;
        }
        // After an earlier run released the controller, a click acquires it again and disables the
        // list until that run finishes.
        if (rfController == null) {
            rfController = RfBandManager.getInstance(this);
            rfController.setListener(rfListener);
            getPreferenceScreen().setEnabled(false);
            pendingLock.close();
        }
        if (preference instanceof ImageOptionPreference) {
            Intent intent = preference.getIntent();
            int itemIndex = 0;
            // Finds the clicked item's position by comparing each preference's intent with the
            // clicked one's; if nothing matches, the position stays 0.
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                Intent intentIn = preferenceScreen.getPreference(i).getIntent();
                if (intent.equals(intentIn)) {
                    itemIndex = i;
                    break;
                }
            }
            // Prepares the clicked item from its first mode, as onCreate does for the first item;
            // no run is started here.
            modeIndex = 0;
            targetPower = getModeValue(preference, modeIndex);
            modeIndex++;
            currentItemIndex = itemIndex;
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Appends one result row to the CSV report. The header row is written only when the file is
     * created, and every later row is appended using the GBK charset.
     */
    public void saveResultToReport(CellularReportResult result) {
        BufferedWriter writer = null;
        try {
            File dir = new File(REPORT_DIR);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(REPORT_DIR + "cellular_interference_test_report.csv");
            if (!file.exists()) {
                writer = new BufferedWriter(new FileWriter(file));
                // Every column name ends with a comma, matching the comma appended after every
                // value in the data rows.
                String headTitle =
                        "TEST RESULT,"
                        + "TEST TIME,"
                        + "CAMERA ID,"
                        + "CAMERA NAME,"
                        + "SENSOR MODE,"
                        + "TECH,"
                        + "BAND,"
                        + "ANTENNA,"
                        + "CHANNEL TYPE,"
                        + "CONFIGURE POWER VALUE,"
                        + "MEASURE POWER VALUE,"
                        + "HAL EXCEPTION TIME,"
                        + "HAL EXCEPTION CODE,"
                        + "\n";
                writer.write(headTitle);
                writer.flush();
                // Closed here so the same variable can hold the appending writer opened next.
                writer.close();
            }
            // Opened in append mode so earlier rows are kept.
            writer = new BufferedWriter(new OutputStreamWriter(
                                                new FileOutputStream(file, true),
                                                "GBK"));
            String testResult = result.getTestResult() + ",";
            String testTime = result.getTestTime() + ",";
            String cameraId = result.getCameraId() + ",";
            String cameraName = result.getCameraName() + ",";
            String sensorMode = result.getSensorMode() + ",";
            String mode = result.getTech() + ",";
            String band = result.getBand() + ",";
            String antenna = result.getAntenna() + ",";
            String channelType = result.getChannelType() + ",";
            String configValue = result.getConfigurePowerValue() + ",";
            String measureValue = result.getMeasurePowerValue() + ",";
            String time = result.getHalExceptionTime() + ",";
            String code = result.getHalExceptionCode() + ",";
            String reportMessage =
                    testResult + testTime + cameraId + cameraName
                    + sensorMode + mode + band + antenna
                    + channelType + configValue + measureValue
                    + time + code;
            reportMessage = reportMessage + "\n";
            writer.write(reportMessage);
            writer.flush();
        } catch (IOException e) {
            Logger.error(LOG_TAG, "saveResultToReport, IOException: " + e);
        } finally {
            // The writer left open is closed in finally whether or not writing succeeded; a
            // failure to close is only logged.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Logger.error(LOG_TAG, "saveResultToReport, finally exception: " + e);
            }
        }
    }
}
