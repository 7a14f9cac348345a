/*
 * Runs an anti-interference test screen that gives each camera with configured sensor modes its
 * own item, then runs that camera under a series of cellular transmit settings and marks the item
 * passed or failed. Transmit settings come from the config as flat integer arrays, nine values per
 * set. For each item the runs loop over its sensor modes, then over its transmit sets, then over
 * repeatCount passes, and txParamIndex, listIndex and repeatIndex are the counters of that loop.
 * startNextItem launches each run on a background thread. Results arrive in onActivityResult with
 * a request code of 9 plus the item index, are appended to a CSV report and handed to
 * executeNextAction, which starts the next run or, when the loop ends, calls showDialog or
 * showFailDialog; during the automatic pass primed in onCreatePreferences, those two then move on
 * to the next item.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ConditionVariable;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.config.CameraConfig;
import app.util2.CameraUtil;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.OplusPreference;

import events.EventBusManager;
import app.type.TestType;
import rf.AntennaFormatter;
import rf.AntennaTxParams;
import rf.BandInitListener;
import rf.CarrierFormatter;
import rf.RfBandManager;
import rf.RfTxResult;
import report.CellularReportResult;
import app.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Preference screen whose items are added at runtime. The same item index is used for the
 * preference screen, sensorModeList and testResults, and each item's intent action chooses its
 * transmit list and sensor-mode array.
 */
public class CellularFragment extends PreferenceFragmentCompat {
    private static final String TAG = "CellularFragment";
    /**
     * Report directory under CameraConstants.rootPath. saveResultToReport creates it with a single
     * mkdir, so the root path itself must already exist.
     */
    private static final String REPORT_DIR = CameraConstants.rootPath + "camera_antiinterference_test/";

    /**
     * True during the automatic pass over all items that onCreatePreferences primes. While it is
     * set, clicks are ignored, showDialog and showFailDialog chain on to the next item, and events
     * 0 and 1 restart the current run. It becomes false once the last item finishes.
     */
    boolean testRunning = false;

    private AlertDialog.Builder dialogBuilder = null;

    //front, second front, rear, second rear, third rear
    private int[] frontMipiSensorMode = null;
    private int[] secondFrontMipiSensorMode = null;
    private int[] rearMipiSensorMode = null;
    private int[] secondRearMipiSensorMode = null;
    private int[] thirdRearMipiSensorMode = null;
    /**
     * Sensor-mode arrays of the cameras that got an item, in the order the items were added
     * (front, second front, rear, second rear, third rear), so entry n pairs with the n-th added
     * item.
     */
    private List sensorModeList = new ArrayList();
    /**
     * Index of the next sensor mode to run in the current item's array. It is read and then
     * incremented, so it is 1 after an item's first run and equals the array length once every
     * mode for the current transmit set has run.
     */
    private int txParamIndex = 0;
    /**
     * Item index of the automatic pass, used both for sensorModeList and for the preference
     * screen.
     */
    int currentItemIndex = 0;
    private TestType testType = TestType.CELLULAR_WIFI_ANTI_INTERFERENCE_TEST;
    /**
     * One slot per item: 1 after the item passes, and 0 after it fails or when a manual click
     * primes it. isMipiTestSuccess reads it in onDestroy.
     */
    private int[] testResults = null;
    /**
     * Transmit parameter list of the camera being tested. executeNextAction and startNextItem
     * switch it by intent action, and listIndex walks it.
     */
    ArrayList currentList = null;

    /**
     * Reports of the current item's failed runs. A non-empty list at the end of the item's loop
     * makes the item fail. It is cleared when the next item starts or when the test state resets.
     */
    ArrayList failedReports = new ArrayList();

    /**
     * Number of full passes over an item's transmit sets and sensor modes. With 1, the repeat step
     * in continueOrShowDialog never advances.
     */
    private int repeatCount = 1;
    int repeatIndex = 0;

    private RfBandManager rfTxController = null;
    /**
     * Position in currentList of the transmit set in use. continueOrShowDialog advances it after
     * every sensor mode has run for the current set.
     */
    int listIndex = 0;

    AntennaTxParams txParam = null;

    /**
     * Sensor mode value of the most recent start, kept so onReceiveMsg can restart the same run.
     */
    int currentTxValue = 0;

    private ArrayList firstFrontTxParams;
    private ArrayList secondFrontTxParams;
    private ArrayList firstRearTxParams;
    private ArrayList secondRearTxParams;
    private ArrayList thirdRearTxParams;

    /**
     * Configured duration value, read once in onCreatePreferences.
     */
    long durationTime = 0;

    /**
     * Closed in onPreferenceTreeClick when a manual run acquires the RF controller again.
     */
    ConditionVariable conditionVariable = new ConditionVariable();
    {
        new ArrayList();
        // Each camera's transmit list starts empty. loadTxParams only appends, so a rejected
        // configuration leaves that camera's list empty.
        firstFrontTxParams = new ArrayList();
        secondFrontTxParams = new ArrayList();
        firstRearTxParams = new ArrayList();
        secondRearTxParams = new ArrayList();
        thirdRearTxParams = new ArrayList();
    }

    /**
     * Listener passed to the RF controller through setListener each time a controller is acquired;
     * it is built with this fragment.
     */
    private BandInitListener rfTxCallback = new CellularFragmentCallback(this);

    /**
     * Applies one transmit setting, measures it, and returns either the measured value or an
     * RfTxResult code. In the measured array, power[0] is a status where 0 means success and
     * power[1] is the reading. Because both kinds of value share one int, showFailDialog tells
     * them apart by comparing against SET_RF_TX_FAIL.code.
     */
    final int measurePower(AntennaTxParams txParam) {
        RfTxResult result;
        if (false == rfTxController.setRfTx(txParam)) {
            Logger.e(TAG, "updatePower, setRfTx failed");
            result = RfTxResult.SET_RF_TX_FAIL;
            return (result.code);
        }
        int[] power = rfTxController.txMeasure();
        if (null == power) {
            Logger.e(TAG, "updatePower, txMeasure failed");
            result = RfTxResult.TX_MEASURE_RETURN_NULL;
            return (result.code);
        }
        int powerArrayLength = power.length;
        // Both the status and the reading are needed, so a result with fewer than two elements is
        // rejected before power[1] is read.
        if (2 > powerArrayLength) {
            Logger.e(TAG, "updatePower, powerArrayLength: " + powerArrayLength);
            result = RfTxResult.TX_MEASURE_RETURN_SIZE_ERROR;
            return (result.code);
        }
        Logger.d(TAG, "updatePower, power[0]: " + power[0] + ", power[1]: " + power[1]);
        if (0 == power[0]) {
            return (power[1]);
        } else {
            Logger.e(TAG, "updatePower, measure failed");
            result = RfTxResult.TX_MEASURE_FAIL;
            return (result.code);
        }
    }

    /**
     * Advances the nested counters after one run, then either starts the next run or finishes the
     * item. Sensor mode is the innermost loop, then transmit set (listIndex), then repeat pass.
     * Example: two sensor modes, three sets and repeatCount 1 give six runs. After mode 1 of set
     * 0, txParamIndex is 2, so listIndex becomes 1, txParamIndex restarts at 0, and mode 0 runs
     * under set 1. An empty currentList acts like a single set, because 0 < -1 is false.
     */
    final void continueOrShowDialog(OplusPreference preference, int[] sensorModeParam, int realIndex) {
        Logger.d(TAG, "continueOrShowDialog");
        int power = 0;

        if (txParamIndex >= sensorModeParam.length) {
            if (listIndex < currentList.size() -1) {
                listIndex++;
            } else if (repeatIndex < repeatCount - 1) {
                repeatIndex++;
                listIndex = 0;
            } else {
                // All counters return to 0 before the result is shown, so the next item starts its
                // loop fresh. showDialog and showFailDialog rely on txParamIndex being 0 to read
                // the next item's first sensor mode.
                listIndex = 0;
                repeatIndex = 0;
                txParamIndex = 0;
                if (failedReports.size() > 0) {
                    showFailDialog(preference, realIndex);
                }
                else {
                    showDialog(preference, realIndex);
                }
                return;
            }

            // A new transmit set or pass starts again from the first sensor mode. The index is
            // incremented after the read so it names the next mode to run.
            txParamIndex = 0;
            power = getTxParamForAction(preference, txParamIndex);

            txParamIndex++;
            startNextItem(realIndex, power);
        } else {
            power = getTxParamForAction(preference, txParamIndex);
            txParamIndex++;

            startNextItem(realIndex, power);
        }
    }

    /**
     * Called after each result arrives. It chooses the item's transmit list and sensor-mode array
     * by intent action and passes them to continueOrShowDialog. An action outside the five cases
     * does nothing, so the chain of runs stops there.
     */
    private void executeNextAction(int realIndex, OplusPreference preference) {
        Logger.d(TAG, "executeNextAction");
        Intent intent = preference.getIntent();
        String intentAction = intent.getAction();
        switch (intentAction) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                currentList = firstFrontTxParams;
                continueOrShowDialog(preference, frontMipiSensorMode, realIndex);

                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                currentList = secondFrontTxParams;
                continueOrShowDialog(preference, secondFrontMipiSensorMode, realIndex);

                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                currentList = firstRearTxParams;
                continueOrShowDialog(preference, rearMipiSensorMode, realIndex);

                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                currentList = secondRearTxParams;
                continueOrShowDialog(preference, secondRearMipiSensorMode, realIndex);

                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                currentList = thirdRearTxParams;
                continueOrShowDialog(preference, thirdRearMipiSensorMode, realIndex);

                break;
            default:
                break;
        }
    }

    /**
     * Returns the sensor mode at the given index in the array of the preference's camera, or 0
     * when the action matches none of the five. The index must be below that array's length.
     */
    private int getTxParamForAction(OplusPreference preference, int index) {
        Intent intent = preference.getIntent();
        String intentAction = intent.getAction();
        switch (intentAction) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                return frontMipiSensorMode[index];
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                return secondFrontMipiSensorMode[index];
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                return rearMipiSensorMode[index];
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                return secondRearMipiSensorMode[index];
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                return thirdRearMipiSensorMode[index];
            default:
                break;
        }
        return 0;
    }

    /**
     * Turns the flat config array into AntennaTxParams objects, reading fields in the order tech,
     * band, antenna, channel type, configured power, start RB, RB count, duty cycle and
     * setBindWidth. Example: 18 values give two sets, built from offsets 0 and 9. An array that is
     * null, shorter than 9 or not a multiple of 9 is rejected whole and only logged.
     */
    private void loadTxParams(int[] cameraTxParamFromConfig, ArrayList cameraTxParamFromConfigArray) {
        // the configuration holds groups of 9 values, one group per tx parameter set
        if ((null == cameraTxParamFromConfig)
                || (9 > cameraTxParamFromConfig.length)
                || (0 != (cameraTxParamFromConfig.length % 9))) {
            String warnText;
            // The warning prints the first value under the label camera id whenever the array has
            // at least one value.
            if (null != cameraTxParamFromConfig && 0 < cameraTxParamFromConfig.length) {
                warnText = "initDefaultCameraTxParamFromConfig, camera id: " + cameraTxParamFromConfig[0] + " load configure failed";
            } else {
                warnText = "initDefaultCameraTxParamFromConfig, cameraTxParamFromConfig is null.";
            }

            Logger.e(TAG, warnText);
            return;
        }

        for (int configIndex = 0; configIndex < cameraTxParamFromConfig.length; configIndex += 9) {
            AntennaTxParams txParam = new AntennaTxParams();
            txParam.setTech(cameraTxParamFromConfig[configIndex]);
            txParam.setBand(cameraTxParamFromConfig[configIndex + 1]);
            txParam.setAntenna(cameraTxParamFromConfig[configIndex + 2]);
            txParam.setChannelType(cameraTxParamFromConfig[configIndex + 3]);
            txParam.setConfigurePower(cameraTxParamFromConfig[configIndex + 4]);
            txParam.setStartRb(cameraTxParamFromConfig[configIndex + 5]);
            txParam.setNumRb(cameraTxParamFromConfig[configIndex + 6]);
            txParam.setDutyCycle(cameraTxParamFromConfig[configIndex + 7]);
            txParam.setBindWidth(cameraTxParamFromConfig[configIndex + 8]);

            cameraTxParamFromConfigArray.add(txParam);
        }
    }

    /**
     * True only when testResults exists and every slot is 1. An item that never ran stays 0 and so
     * counts as failed. An empty array passes.
     */
    private boolean isMipiTestSuccess() {
        String warnText;
        if (null != testResults) {
            for (int index = 0; index < testResults.length; ++index) {
                if (1 != testResults[index]) {
                    warnText = "isMipiTestSuccess, failed index: " + String.valueOf(index);
                    Logger.e(TAG, warnText);
                    return false;
                }
            }
            return true;
        } else {
            warnText = "isMipiTestSuccess, mTestResult is null";
        }

        Logger.e(TAG, warnText);
        return false;
    }

    /**
     * Compares against the screen's preference count, which counts every preference on the screen.
     */
    private boolean isAllItemsDone(int itemIndex) {
        return itemIndex >= getPreferenceScreen().getPreferenceCount();
    }

    /**
     * Drops the collected failures and releases the RF controller. Setting the field to null is
     * what lets the next click in onPreferenceTreeClick acquire a fresh controller.
     */
    private void resetTestState() {
        failedReports.clear();
        if (null != rfTxController) {
            rfTxController.release();
            rfTxController = null;
        }
    }

    /**
     * Sets each item's shown result back to 0 before the automatic pass.
     */
    private void resetPreferenceStates() {
        PreferenceGroup category = getPreferenceScreen();
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            OplusPreference preference = (OplusPreference) category.getPreference(i);

            if (preference instanceof OplusPreference) {
                preference.setOptionValue(0);
            }
        }
    }

    /**
     * Marks the item passed (option value 1, result slot 1). During the automatic pass it moves on
     * and starts the next item with that item's first sensor mode. After the last item it ends the
     * pass, releases the controller and posts the pass string on the event bus. Outside the
     * automatic pass it only re-enables the screen and releases the controller.
     */
    private void showDialog(OplusPreference preference, int realIndex) {
        Logger.d(TAG, "showDialog");

        preference.setOptionValue(1);
        testResults[realIndex] = 1;
        if (testRunning) {
            currentItemIndex += 1;
            failedReports.clear();
            if (isAllItemsDone(currentItemIndex)) {
                testRunning = false;
                currentItemIndex = 0;
                resetTestState();
                EventBusManager.getInstance().post(getString(R.string.pass));
                Logger.d(TAG, "showDialog, All Items Test Done");
            } else {
                int[] currentItem = (int[]) sensorModeList.get(currentItemIndex);
                // continueOrShowDialog set txParamIndex to 0 before calling this method, so this
                // reads the next item's first mode and leaves the index at 1.
                int sensorModeParam = currentItem[txParamIndex];
                txParamIndex++;
                startNextItem(currentItemIndex, sensorModeParam);
            }
        } else {
            getPreferenceScreen().setEnabled(true);
            resetTestState();
        }
    }

    /**
     * Marks the item failed (option value 2, result slot 0), appends one text block per failed run
     * to the item's summary, and writes result 3 through saveSingleItemTestResultB. It moves to
     * the next item the same way showDialog does, except that nothing is posted on the event bus
     * when the last item ends.
     */
    private void showFailDialog(OplusPreference preference, int realIndex) {
        Logger.d(TAG, "showFailDialog");

        preference.setOptionValue(2);
        // The summary grows from its current text, so blocks added by earlier failures stay
        // visible.
        String tips = preference.getSummary() + "";
        for(Iterator i = failedReports.iterator(); i.hasNext();)
        {
            CellularReportResult report = (CellularReportResult)i.next();

            String halCode = "";
            // Values at or below SET_RF_TX_FAIL.code are treated as result codes from measurePower
            // and turned into text. Larger values are printed as the measured number.
            if (RfTxResult.SET_RF_TX_FAIL.code >= report.getMeasurePower()) {
                halCode = RfTxResult.describe(report.getMeasurePower());
            } else {
                halCode = report.getMeasurePower() + "";
            }
            tips =
                tips
                    + "\n"
                    + "\n"
                    + report.getHalExceptionTime()
                    + "\n"
                    + report.getHalExceptionCode()
                    + getString(
                        R.string.anti_interference_tips,
                        "",
                        report.getSensorMode(),
                        AntennaFormatter.format(report.getTech()),
                        report.getBand(),
                        report.getAntenna(),
                        CarrierFormatter.format(report.getChannelType()),
                        halCode,
                        report.getStartRb(),
                        report.getNumRb(),
                        report.getDutyCycle(),
                        report.getBindWidth(),
                        repeatIndex + 1);
        }
        preference.setSummary(tips);
        Logger.d(TAG, tips);

        testResults[realIndex] = 0;
        Intent intent = getActivity().getIntent();
        CameraUtil.saveSingleItemTestResultB(intent, testType, 3);

        if (testRunning) {
            currentItemIndex += 1;
            failedReports.clear();
            if (isAllItemsDone(currentItemIndex)) {
                testRunning = false;
                currentItemIndex = 0;
                resetTestState();
                Logger.d(TAG, "showFailDialog, All Items Test Done");
            } else {
                int[] currentItem = (int[]) sensorModeList.get(currentItemIndex);
                int sensorModeParam = currentItem[txParamIndex];
                txParamIndex++;
                startNextItem(currentItemIndex, sensorModeParam);
            }
        } else {
            getPreferenceScreen().setEnabled(true);
            resetTestState();
        }
    }

    /**
     * Starts one run of the item at realIndex with the given sensor mode. It first points
     * currentList at that item's list, because showDialog and showFailDialog call it for a new
     * item while currentList still holds the previous item's list. The run is a
     * CellularStartNextItemTask on a new single-thread executor. Calling shutdown right after
     * execute lets the submitted task finish and then ends the thread. An item that is not an
     * OplusPreference starts nothing.
     */
    final void startNextItem(int realIndex, int txParamValue) {
        Logger.d(TAG, "startNextItem");

        Preference target = getPreferenceScreen().getPreference(realIndex);

        Intent intent = target.getIntent();
        String intentAction = intent.getAction();
        switch (intentAction) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                currentList = firstFrontTxParams;
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                currentList = secondFrontTxParams;
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                currentList = firstRearTxParams;
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                currentList = secondRearTxParams;
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                currentList = thirdRearTxParams;
                break;
            default:
                break;
        }
        // Stored before the task runs, so a later event 0 or 1 can restart this same run.
        currentTxValue = txParamValue;
        if (target instanceof OplusPreference) {
            intent = target.getIntent();

            ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(new CellularStartNextItemTask(this, realIndex, target, intent));
            service.shutdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // request codes from 9 upwards map to preference indices
        if (9 <= requestCode) {
            CellularReportResult result = (CellularReportResult) data.getParcelableExtra("one_cellular_report_result");
            if (result != null) {
                result.setTestTime(CameraUtil.getCurrentTimeString());
                if (3 == resultCode) {
                    result.setTestResult(getString(R.string.fail));

                    failedReports.add(result);
                } else {
                    result.setTestResult(getString(R.string.pass));
                    if (0 != result.getHalExceptionCode() && failedReports.size() > 0) {
                        // A passing run with a HAL exception copies it onto the most recent
                        // failure. It is skipped when no earlier failure exists in the list.
                        int size = failedReports.size();
                        ((CellularReportResult)failedReports.get(size - 1)).setHalExceptionCode(result.getHalExceptionCode());
                        ((CellularReportResult)failedReports.get(size - 1)).setHalExceptionTime(result.getHalExceptionTime());
                    }
                }
                saveResultToReport(result);
            }
            // Example: request code 11 selects item 2.
            int realIndex = requestCode - 9;
            OplusPreference targetPref = (OplusPreference) getPreferenceScreen().getPreference(realIndex);
            executeNextAction(realIndex, targetPref);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.camera_anti_interference_test);
        Intent intent = getActivity().getIntent();
        CameraUtil.saveSingleItemTestResultB(intent, testType, 3);
        durationTime = CameraConfig.getInt("com.oplus.engineercamera.configure.antiinterference.durationtime");

        int[] firstFrontCameraTxParamFromConfig = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.first.front.camera.txparam.default");
        int[] secondFrontCameraTxParamFromConfig = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.second.front.camera.txparam.default");

        int[] firstRearCameraTxParamFromConfig = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.first.rear.camera.txparam.default");
        int[] secondRearCameraTxParamFromConfig = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.second.rear.camera.txparam.default");
        int[] thirdRearCameraTxParamFromConfig = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.third.rear.camera.txparam.default");

        loadTxParams(firstFrontCameraTxParamFromConfig, firstFrontTxParams);
        loadTxParams(secondFrontCameraTxParamFromConfig, secondFrontTxParams);
        loadTxParams(firstRearCameraTxParamFromConfig, firstRearTxParams);
        loadTxParams(secondRearCameraTxParamFromConfig, secondRearTxParams);
        loadTxParams(thirdRearCameraTxParamFromConfig, thirdRearTxParams);

        Logger.d(
                TAG,
                "onCreatePreferences, mFirstFrontCameraTxParamFromConfig.size: "
                    + firstFrontTxParams.size()
                    + ", mSecondFrontCameraTxParamFromConfig.size"
                    + secondFrontTxParams.size()
                    + ", mFirstRearCameraTxParamFromConfig.size"
                    + firstRearTxParams.size()
                    + ", mSecondRearCameraTxParamFromConfig.size"
                    + secondRearTxParams.size()
                    + ", mThirdRearCameraTxParamFromConfig.size"
                    + thirdRearTxParams.size());
        // Default until executeNextAction or startNextItem picks the list for a specific item.
        currentList = firstFrontTxParams;

        int[] cameraFront = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.front.mipi.sensormode");
        // The field is stored even when the config is null or empty. An item and a sensorModeList
        // entry are added only for a non-empty array, so the two stay in the same order.
        frontMipiSensorMode = cameraFront;
        if (null != cameraFront && 0 < cameraFront.length) {
            sensorModeList.add(cameraFront);
            Preference antiInterferencePrefFront = new OplusPreference(getActivity());
            antiInterferencePrefFront.setLayoutResource(R.layout.anti_interference_result_preference);
            antiInterferencePrefFront.setTitle(Camera2Characteristics.getCameraTypeName(Camera2Characteristics.getFrontCameraId()));
            antiInterferencePrefFront.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.front.mipi.sensormode"));
            antiInterferencePrefFront.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW"));

            PreferenceGroup category = getPreferenceScreen();
            category.addPreference(antiInterferencePrefFront);
        }

        int[] cameraSecondFront = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.second.front.mipi.sensormode");
        secondFrontMipiSensorMode = cameraSecondFront;
        if (null != cameraSecondFront && 0 < cameraSecondFront.length) {
            sensorModeList.add(cameraSecondFront);
            Preference antiInterferencePrefSecondFront = new OplusPreference(getActivity());
            antiInterferencePrefSecondFront.setLayoutResource(R.layout.anti_interference_result_preference);
            antiInterferencePrefSecondFront.setTitle(Camera2Characteristics.getCameraTypeName(Camera2Characteristics.getSecondFrontCameraId()));
            antiInterferencePrefSecondFront.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.second.front.mipi.sensormode"));
            antiInterferencePrefSecondFront.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW"));

            PreferenceGroup category = getPreferenceScreen();
            category.addPreference(antiInterferencePrefSecondFront);
        }

        int[] cameraRear = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.rear.mipi.sensormode");
        rearMipiSensorMode = cameraRear;
        if (null != cameraRear && 0 < cameraRear.length) {
            sensorModeList.add(cameraRear);
            Preference antiInterferencePrefRear = new OplusPreference(getActivity());
            antiInterferencePrefRear.setLayoutResource(R.layout.anti_interference_result_preference);
            antiInterferencePrefRear.setTitle(Camera2Characteristics.getCameraTypeName(Camera2Characteristics.getRearCameraId()));
            antiInterferencePrefRear.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.rear.mipi.sensormode"));
            antiInterferencePrefRear.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW"));

            PreferenceGroup category = getPreferenceScreen();
            category.addPreference(antiInterferencePrefRear);
        }

        int[] cameraSecondRear = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.second.rear.mipi.sensormode");
        secondRearMipiSensorMode = cameraSecondRear;
        if (null != cameraSecondRear && 0 < cameraSecondRear.length) {
            sensorModeList.add(cameraSecondRear);

            Preference antiInterferencePrefRear = new OplusPreference(getActivity());
            antiInterferencePrefRear.setLayoutResource(R.layout.anti_interference_result_preference);
            antiInterferencePrefRear.setTitle(Camera2Characteristics.getCameraTypeName(Camera2Characteristics.getSecondRearCameraId()));
            antiInterferencePrefRear.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.second.rear.mipi.sensormode"));
            antiInterferencePrefRear.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW"));

            PreferenceGroup category = getPreferenceScreen();
            category.addPreference(antiInterferencePrefRear);
        }

        int[] cameraThirdRear = CameraConfig.getIntArray("com.oplus.engineercamera.configure.antiinterference.third.rear.mipi.sensormode");
        thirdRearMipiSensorMode = cameraThirdRear;
        if (null != cameraThirdRear && 0 < cameraThirdRear.length) {
            sensorModeList.add(cameraThirdRear);

            Preference antiInterferencePrefRear = new OplusPreference(getActivity());
            antiInterferencePrefRear.setLayoutResource(R.layout.anti_interference_result_preference);
            antiInterferencePrefRear.setTitle(Camera2Characteristics.getCameraTypeName(Camera2Characteristics.getThirdRearCameraId()));
            antiInterferencePrefRear.setSummary(CameraConfig.getString("com.oplus.engineercamera.configure.antiinterference.third.rear.mipi.sensormode"));
            antiInterferencePrefRear.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW"));

            PreferenceGroup category = getPreferenceScreen();
            category.addPreference(antiInterferencePrefRear);
        }
        testRunning = true;
        int[] currentItem = (int[]) sensorModeList.get(currentItemIndex);
        int sensorModeParam = currentItem[txParamIndex];
        currentTxValue = sensorModeParam;

        txParamIndex++;
        // One result slot per item, each 0 until its item finishes.
        testResults = new int[sensorModeList.size()];

        resetPreferenceStates();

        // Acquired so the automatic pass has a controller. resetTestState releases it when the
        // pass ends.
        rfTxController = RfBandManager.getInstance(getActivity());
        rfTxController.setListener(rfTxCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusManager.getInstance().unregister(this);
        if (null != dialogBuilder) {
            dialogBuilder = null;
        }

        if (null != rfTxController) {
            rfTxController.release();
            rfTxController = null;
        }
        if (false == isMipiTestSuccess()) {
            Logger.e(TAG, "onDestroy, set test result flag fail");
            CameraUtil.saveSingleItemTestResultB(getActivity().getIntent(), testType, 3);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (testRunning) {
            String releasePref = "onPreferenceTreeClick, ignore preference click, key: " + preference.getKey();

            Logger.d(TAG, releasePref);
            return true;
        } else if (rfTxController == null) {
            rfTxController = RfBandManager.getInstance(getActivity());
            rfTxController.setListener(rfTxCallback);
            getPreferenceScreen().setEnabled(false);
            conditionVariable.close();
        }

        if (preference instanceof OplusPreference) {
            int realIndex = 0;
            for (; realIndex < getPreferenceScreen().getPreferenceCount(); ++realIndex) {
                // Comparing intents finds the clicked item's position; its own intent matches at
                // its own index.
                if (preference.getIntent().equals(getPreferenceScreen().getPreference(realIndex).getIntent())) {
                    break;
                }
            }
            // fall back to the first item when no match is found
            if (realIndex >= getPreferenceScreen().getPreferenceCount()) {
                realIndex = 0;
            }
            // Same priming as in onCreatePreferences: the current value is mode 0 and the index
            // points at mode 1.
            txParamIndex = 0;
            int sensorModeParam = getTxParamForAction((OplusPreference) preference, 0);
            currentTxValue = sensorModeParam;
            txParamIndex++;
            currentItemIndex = realIndex;

            testResults[realIndex] = 0;

            return true;
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(Integer eventType) {
        Logger.d(TAG, "onReceiveMsg, message: " + eventType);

        if (3 == eventType.intValue()) {
            rfTxController.handleMessage();
        } else if ((eventType.intValue() == 0 || 1 == eventType.intValue()) && testRunning) {
            startNextItem(currentItemIndex, currentTxValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check avoids a second registration when onResume runs again after a pause;
        // unregistering happens only in onDestroy.
        if(!EventBusManager.getInstance().isRegistered(this))
            EventBusManager.getInstance().register(this);
    }

    /**
     * Appends one report as a CSV row to a fixed file, writing the 17-column header first when the
     * file does not exist yet. Row fields follow the header order, and both the header and each
     * row end with a trailing comma. The header uses FileWriter's default charset, while rows are
     * appended in GBK. I/O errors are only logged, so a failed write loses that row without
     * stopping the test.
     */
    public void saveResultToReport(CellularReportResult report) {
        BufferedWriter writer = null;

        try {
            File sensorFile = new File(REPORT_DIR);
            if (!sensorFile.exists()) {
                sensorFile.mkdir();
            }
            File file = new File(REPORT_DIR + "cellular_interference_test_report.csv");
            if (!file.exists()) {
                // The header writer is closed before the variable is reused for appending; the
                // finally block then closes whichever writer is current.
                writer = new BufferedWriter(new FileWriter(file));
                StringBuilder head = new StringBuilder();
                head.append("TEST RESULT,").append("TEST TIME,").append("CAMERA ID,").append("CAMERA NAME,").append("SENSOR MODE,").append("TECH,").append("BAND,").append("ANTENNA,").append("CHANNEL TYPE,")
                    .append("CONFIGURE POWER VALUE,")
                    .append("START RB,")
                    .append("NUM RB,")
                    .append("DUTY CYCLE,")
                    .append("BIND WIDTH,")
                    .append("MEASURE POWER VALUE,")
                    .append("HAL EXCEPTION TIME,")
                    .append("HAL EXCEPTION CODE,")
                    .append("\n");
                writer.write(head.toString());
                writer.flush();
                writer.close();
            }
            // Append mode keeps earlier rows across runs and app restarts.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "GBK"));
            writer.write(
                report.getTestResult()
                    + ","
                    + report.getTestTime()
                    + ","
                    + report.getCameraId()
                    + ","
                    + report.getCameraName()
                    + ","
                    + report.getSensorMode()
                    + ","
                    + report.getTech()
                    + ","
                    + report.getBand()
                    + ","
                    + report.getAntenna()
                    + ","
                    + report.getChannelType()
                    + ","
                    + report.getConfigurePower()
                    + ","
                    + report.getStartRb()
                    + ","
                    + report.getNumRb()
                    + ","
                    + report.getDutyCycle()
                    + ","
                    + report.getBindWidth()
                    + ","
                    + report.getMeasurePower()
                    + ","
                    + report.getHalExceptionTime()
                    + ","
                    + report.getHalExceptionCode()
                    + ","
                    + "\n");
            writer.flush();
        } catch (IOException e) {
            Logger.e(TAG, "saveResultToReport, IOException: " + e);
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e2) {
                    Logger.e(TAG, "saveResultToReport, finally exception: " + e2);
                }
            }
        }
    }
}
