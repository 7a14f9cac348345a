/*
 * Runs the explorer camera aging sequence. It launches each test item's activity once per sensor
 * mode of the camera that item targets, records each item's outcome, and repeats the item list
 * until the target round count is reached. onCreate resolves the per-camera sensor-mode arrays
 * into sensorModeLists and builds the AgingSequencer and timer, and a JSON setting in the launch
 * intent can override durations and item state. onActivityResult and onOneTestEnd form the loop,
 * and onAllTestEnd chooses between another round and the final report. reportTestResult turns the
 * collected ItemStates into summary and detail files and sets this activity's result intent.
 */
package com.oplus.engineercamera.explorertest;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.autoaging.AgingStatus;

import app.aging.AgingItemJson;
import app.aging.AgingSequencer;
import app.aging.ItemState;
import app.aging.ReportResultParser;
import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import camera.engineer.AgingPreferences;
import app.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExplorerCameraAgingActivity extends Activity {
    private static final String TAG = "ExplorerCameraAgingActivity";
    private static final int REQUEST_TEST_ITEM = 1;
    private static final String SENSOR_MODE = "sensor_mode";
    private static final String TEST_NAME = "camera_aging_test_name";
    private static final String EXPLORER_CAMERA_AGING_NAME = "explorer_camera_aging";
    /**
     * Test type codes returned by getTestType. Each is also the index of its sensor-mode array in
     * sensorModeLists, so the order of adds in onCreate must follow these values.
     */
    private static final int FRONT_BYPASS_MIPI = 0;
    private static final int REAR_BYPASS_MIPI = 1;
    private static final int SECOND_REAR_BYPASS_MIPI = 2;
    private static final int THIRD_REAR_BYPASS_MIPI = 3;
    private static final int FRONT_NOTBYPASS_MIPI = 4;
    private static final int REAR_NOTBYPASS_MIPI = 5;
    private static final int SECOND_REAR_NOTBYPASS_MIPI = 6;
    private static final int THIRD_REAR_NOTBYPASS_MIPI = 7;
    private static final int SECOND_FRONT_BYPASS_MIPI = 8;
    private static final int SECOND_FRONT_NOTBYPASS_MIPI = 9;
    private static final int BLURRED_SCREEN_DETECT_TEST = 10;
    /**
     * Message codes for mHandler: start-next is posted from onCreate after STOP_BROADCAST_DELAY
     * milliseconds, and report-result is posted from reportTestResult.
     */
    private static final int MESSAGE_START_NEXT_ITEM = 1;
    private static final int MESSAGE_REPORT_RESULT = 2;
    private static final int STOP_BROADCAST_DELAY = 200;
    // Result codes reported by this activity
    private static final int RESULT_USER_STOP = 100000;
    private static final int RESULT_TEST_FAILED = 100001;
    private static final int RESULT_TEST_PASSED = 100002;
    private static final int RESULT_TEST_SKIPPED = 100003;
    // Result codes returned by a single test item
    private static final int ITEM_RESULT_PASSED = 1;
    private static final int ITEM_RESULT_FAILED = 3;
    private static final int ITEM_RESULT_USER_STOP = 4;

    /**
     * Created only when agingMode is explorer_camera; onOneTestEnd, onAllTestEnd,
     * startTestActivity and reportTestResult all dereference it.
     */
    AgingSequencer testController = null;
    private String agingMode = null;
    /**
     * Run length in minutes, taken from preferences or the JSON setting with a default of 60. It
     * sizes the countdown in startTotalTimer and is reported as target_time(min).
     */
    int totalTimeMinutes = 0;
    /**
     * Reported as execution_time(min). This class only reads it, and it is package-visible.
     */
    int executionTimeMinutes = 0;
    /**
     * Extra rounds to run: onAllTestEnd restarts the item list while executionTimes is below this
     * value.
     */
    private int targetTimes = 0;
    private int executionTimes = 0;
    /**
     * Stays RESULT_TEST_FAILED unless onAllTestEnd completes every round (PASSED) or an item
     * reports a user stop (USER_STOP).
     */
    int finalResultCode = RESULT_TEST_FAILED;
    /**
     * One ItemState per passed or failed item run, in run order. It feeds both the detail JSON and
     * the detail file.
     */
    private ArrayList resultList = new ArrayList();
    private String detailFilePath = null;
    private String resultFilePath = null;
    private List resultItems = new ArrayList();
    /**
     * Status name written as final_result. It keeps its previous value when finalResultCode
     * matches none of the four result codes.
     */
    private String finalResult = AgingStatus.READY.name();
    /**
     * Position in the current item's sensor-mode array. It returns to 0 whenever the loop moves to
     * another item.
     */
    private int sensorModeIndex = 0;
    private int[] frontBypassMipi = null;
    private int[] secondFrontBypassMipi = null;
    private int[] secondFrontNotBypassMipi = null;
    private int[] rearBypassMipi = null;
    private int[] secondRearBypassMipi = null;
    private int[] thirdRearBypassMipi = null;
    private int[] frontNotBypassMipi = null;
    private int[] rearNotBypassMipi = null;
    private int[] secondRearNotBypassMipi = null;
    private int[] thirdRearNotBypassMipi = null;
    // Indexed by the test type returned from getTestType
    private List sensorModeLists = new ArrayList();
    /**
     * When set, reportTestResult also posts MESSAGE_REPORT_RESULT to mHandler.
     */
    private boolean fromEngineerCamera = false;
    private Handler mHandler = null;
    /**
     * Optional setting JSON from the launch intent. When present it overrides the mode, durations
     * and item state, and it is updated and sent back in the result intent.
     */
    private JSONObject mAgingSetting;

    private void startTotalTimer() {
        // The 60L operand makes the product long, so the minutes-to-milliseconds conversion cannot
        // overflow an int. For example, 60 minutes gives 3,600,000 ms, with one tick every 60,000
        // ms.
        final long sTotalTimerMillis = totalTimeMinutes * 60L * 1000L;
        final long sStepTimerMillis = 60 * 1000L;
        new AgingCountDownTimer(this, sTotalTimerMillis, sStepTimerMillis).start();
    }

    /**
     * Maps a test item's action to its test type. The record, preview and capture actions of one
     * camera share a type, and the not_bypass extra selects the not-bypass variant. Unknown
     * actions return -1, and the action must be non-null because a String switch throws on null.
     */
    private int getTestType(final Intent intent) {
        String action = intent.getAction();
        switch (action) {
        case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_RECORD":
        case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
        case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_CAPTURE":
            if (intent.getBooleanExtra("not_bypass", false)) {
                return FRONT_NOTBYPASS_MIPI;
            } else {
                return FRONT_BYPASS_MIPI;
            }
        case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_RECORD":
        case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
        case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_CAPTURE":
            if (intent.getBooleanExtra("not_bypass", false)) {
                return REAR_NOTBYPASS_MIPI;
            } else {
                return REAR_BYPASS_MIPI;
            }
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_RECORD":
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_CAPTURE":
            if (intent.getBooleanExtra("not_bypass", false)) {
                return SECOND_REAR_NOTBYPASS_MIPI;
            } else {
                return SECOND_REAR_BYPASS_MIPI;
            }
        case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_RECORD":
        case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
        case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_CAPTURE":
            if (intent.getBooleanExtra("not_bypass", false)) {
                return THIRD_REAR_NOTBYPASS_MIPI;
            } else {
                return THIRD_REAR_BYPASS_MIPI;
            }
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_RECORD":
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
        case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_CAPTURE":
            if (intent.getBooleanExtra("not_bypass", false)) {
                return SECOND_FRONT_NOTBYPASS_MIPI;
            } else {
                return SECOND_FRONT_BYPASS_MIPI;
            }
        case "com.oplus.engineercamera.action.CameraAutoTest.EXPLORER_CAMERA_BLURRED_SCREEN_DETECT_TEST":
            return BLURRED_SCREEN_DETECT_TEST;
        default:
            return -1;
        }
    }

    /**
     * keep only the first item of mipi array, if mipi array is not empty.
     *
     * @param mipi the mipi array.
     * @param mipiField mipi field name.
     * @return an array with the first item of mipi array, or mipi itself if it is null or empty.
     */
    private int[] keepFirstMipi(int[] mipi, String mipiField) {
        if (mipi == null || mipi.length == 0) {
            Logger.debug(TAG, "oneSettingMipi, " + mipiField + " is null or "
                    + mipiField + ".length is 0");
            return mipi;
        }

        Logger.debug(TAG, "oneSettingMipi, " + mipiField);
        // A new one-element array is returned and the caller's array is left as it was; for
        // example, {3, 5, 7} becomes {3}.
        int[] mipiTemp = new int[1];
        mipiTemp[0] = mipi[0];
        return mipiTemp;
    }

    /**
     * Converts the recorded ItemStates into detail JSON plus an overall verdict. The verdict is
     * true only when the detail array is non-empty and every summed fail count is 0. A null or
     * empty array yields an empty object and false.
     */
    private Pair buildResultDetail(final ArrayList list) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = ReportResultParser.buildDetailJson(list);
        boolean overallResult = false;
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                jsonObject.put("item_detail", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int cameraIndex;
            List cameraIndexList = new ArrayList();
            int failedPreviewCount = 0;
            int failedCaptureCount = 0;
            int failedVideoCount = 0;
            int totalPreviewCount = 0;
            int totalCaptureCount = 0;
            int totalVideoCount = 0;

            // If an entry's camera_type is missing or not an int, getInt throws before any counter
            // is touched, so that entry is skipped whole. The optInt reads default to 0 and never
            // throw.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    cameraIndex = dataObject.getInt("camera_type");
                    cameraIndexList.add(cameraIndex);

                    totalPreviewCount += dataObject.optInt("preview_total_count", 0);
                    failedPreviewCount += dataObject.optInt("preview_fail_count", 0);
                    totalCaptureCount += dataObject.optInt("capture_total_count", 0);
                    failedCaptureCount += dataObject.optInt("capture_fail_count", 0);
                    totalVideoCount += dataObject.optInt("video_total_count", 0);
                    failedVideoCount += dataObject.optInt("video_fail_count", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Only the fail counts decide the verdict, and the totals are reported without being
            // checked.
            overallResult = (failedPreviewCount == 0 && failedCaptureCount == 0
                    && failedVideoCount == 0);

            // Each count pair is written as total then failed. For example, camera types [0, 1]
            // with 10 previews, 1 of them failed, give camera:[0, 1] and then preview:10/1.
            String resultFormatStr = "camera:%s\npreview:%d/%d,capture:%d/%d,video:%d/%d";
            String agingOverviewStr = String.format(Locale.US, resultFormatStr,
                    Arrays.toString(cameraIndexList.toArray()), totalPreviewCount,
                    failedPreviewCount, totalCaptureCount, failedCaptureCount, totalVideoCount,
                    failedVideoCount);
            try {
                jsonObject.put("aging_overview", agingOverviewStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new Pair<>(jsonObject, overallResult);
    }

    /**
     * Called when the sequencer has no next item. While executionTimes is below targetTimes, it
     * counts one more round, resets and advances the sequencer, and hands off to onOneTestEnd.
     * Otherwise it reports PASSED and finishes. With targetTimes 2, passes end with executionTimes
     * at 0, 1 and 2, so three passes complete before the report.
     */
    public void onAllTestEnd() {
        Logger.info(TAG, "onAllTestEnd, mExecutionTimes: " + executionTimes);
        if (executionTimes < targetTimes) {
            executionTimes++;
            testController.reset();
            testController.moveToNext(false);
            onOneTestEnd();
        } else {
            finalResultCode = RESULT_TEST_PASSED;
            reportTestResult();
            finish();
        }
    }

    /**
     * Advances the loop by one launch. If the current item still has an unused sensor mode, that
     * mode is attached as sensor_mode and the same intent is launched again. Otherwise
     * sensorModeIndex returns to 0 and the sequencer moves to the next item, whose first mode is
     * launched, or control passes to onAllTestEnd when no item is left. For example, with rear
     * bypass modes {0, 2}, the rear item runs with mode 0, then mode 2, and the third call moves
     * on.
     */
    public void onOneTestEnd() {
        Intent intent = testController.getCurrentIntent();
        if (intent != null) {
            int cameraIndex = getTestType(intent);
            int sensorMode;
            intent.putExtra(TEST_NAME, EXPLORER_CAMERA_AGING_NAME);
            // The intent's test type must index a non-null array in sensorModeLists.
            if (sensorModeIndex < ((int[]) sensorModeLists.get(cameraIndex)).length) {
                sensorMode = ((int[]) sensorModeLists.get(cameraIndex))[sensorModeIndex];
                intent.putExtra(SENSOR_MODE, sensorMode);
                // The index is incremented before the launch, so the next call picks the following
                // mode.
                sensorModeIndex++;
                startTestActivity(intent);
            } else {
                sensorModeIndex = 0;
                if (testController.hasNext(false)) {
                    testController.moveToNext(false);
                    intent = testController.getCurrentIntent();
                    if (intent != null) {
                        cameraIndex = getTestType(intent);
                        intent.putExtra(TEST_NAME, EXPLORER_CAMERA_AGING_NAME);
                        if (sensorModeIndex < ((int[]) sensorModeLists.get(cameraIndex)).length) {
                            sensorMode = ((int[]) sensorModeLists.get(cameraIndex))[sensorModeIndex];
                            intent.putExtra(SENSOR_MODE, sensorMode);
                            sensorModeIndex++;
                            startTestActivity(intent);
                        } else {
                            // For an item with zero modes, recursing re-reads the same current
                            // intent, finds the index already past its empty array, and moves on
                            // again.
                            onOneTestEnd();
                        }
                    } else {
                        Logger.info(TAG, "onOneTestEnd, nextIntent is null, return");
                    }
                } else {
                    onAllTestEnd();
                }
            }
        } else {
            Logger.info(TAG, "onOneTestEnd, intent is null, return");
        }
    }

    /**
     * Builds the summary rows as Tag/Value maps in a fixed order and maps finalResultCode to a
     * status name. It downgrades PASS to FAIL when buildResultDetail's verdict is false. For
     * example, a PASSED code with an empty resultList yields final_result FAIL and result code
     * RESULT_TEST_FAILED. Both files are written before the result intent is set, and a write
     * error is only logged.
     */
    public void reportTestResult() {
        // The list is rebuilt on every call, so a second report replaces the rows rather than
        // appending to them.
        resultItems = new ArrayList();
        Map targetTimeMap = new HashMap();
        targetTimeMap.put("Tag", "target_time(min)");
        targetTimeMap.put("Value", String.valueOf(totalTimeMinutes));
        resultItems.add(targetTimeMap);

        Map repeatCountsMap = new HashMap();
        repeatCountsMap.put("Tag", "target_times");
        repeatCountsMap.put("Value", String.valueOf(targetTimes));
        resultItems.add(repeatCountsMap);

        Map executionTimeMap = new HashMap();
        executionTimeMap.put("Tag", "execution_time(min)");
        executionTimeMap.put("Value", String.valueOf(executionTimeMinutes));
        resultItems.add(executionTimeMap);

        Map executionTimesMap = new HashMap();
        executionTimesMap.put("Tag", "execution_times");
        executionTimesMap.put("Value", String.valueOf(executionTimes));
        resultItems.add(executionTimesMap);

        Map finalResultMap = new HashMap();
        finalResultMap.put("Tag", "final_result");

        switch (finalResultCode) {
            case RESULT_TEST_FAILED:
                finalResult = AgingStatus.FAIL.name();
                break;
            case RESULT_TEST_PASSED:
                finalResult = AgingStatus.PASS.name();
                break;
            case RESULT_USER_STOP:
                finalResult = AgingStatus.MANUAL_ABORT.name();
                break;
            case RESULT_TEST_SKIPPED:
                finalResult = AgingStatus.SKIP.name();
                break;
            default:
                break;
        }

        Pair pair = buildResultDetail(resultList);
        String agingItemDetailContent = ((JSONObject) pair.first).toString();
        boolean testResult = (Boolean) pair.second;
        Logger.info(TAG, "setResult, agingItemDetailContent: " + agingItemDetailContent
                + ", testResult: " + testResult);

        // A run that completed all rounds still fails if any preview, capture or video failure was
        // counted.
        if (!testResult && RESULT_TEST_PASSED == finalResultCode) {
            finalResult = AgingStatus.FAIL.name();
        }
        finalResultMap.put("Value", finalResult);
        resultItems.add(finalResultMap);

        try {
            ReportResultParser.writeComprehensiveData(resultItems, resultFilePath);
            ReportResultParser.writeDetailData(resultList, detailFilePath);
        } catch (Exception e) {
            Logger.error(TAG, "setResult, writeDataToFile error: " + e);
        }

        Intent data = new Intent();
        // The setting JSON is refreshed with the current duration, cycle count and item states,
        // and the caller receives it in aging_item_setting.
        AgingItemJson.putTotalDuration(mAgingSetting, totalTimeMinutes);
        AgingItemJson.putCycleTimes(mAgingSetting, targetTimes);
        AgingItemJson.putItemsSetting(mAgingSetting, testController.getItemParser().saveToJson());
        if (mAgingSetting != null) {
            String agingItemSettingContent = mAgingSetting.toString();
            if (!TextUtils.isEmpty(agingItemSettingContent)) {
                data.putExtra("aging_item_setting", agingItemSettingContent);
            }
        }
        if (!TextUtils.isEmpty(agingItemDetailContent)) {
            data.putExtra("aging_item_detail", agingItemDetailContent);
        }

        // The same downgrade as the final_result row is applied, so the result code and the
        // written status agree.
        final int resultCode = (!testResult && RESULT_TEST_PASSED == finalResultCode)
                ? RESULT_TEST_FAILED : finalResultCode;
        setResult(resultCode, data);
        if (fromEngineerCamera) {
            // Removing any pending report first leaves at most one MESSAGE_REPORT_RESULT in the
            // queue.
            mHandler.removeMessages(MESSAGE_REPORT_RESULT);
            mHandler.sendEmptyMessage(MESSAGE_REPORT_RESULT);
        }
    }

    /**
     * Attaches the current item's duration and ready flag from the sequencer's item parser, then
     * launches the item under REQUEST_TEST_ITEM so that onActivityResult handles its outcome.
     */
    public final void startTestActivity(Intent intent) {
        int index = testController.getCurrentIndex();
        long duration = testController.getItemParser().getItemDuration(index);
        boolean toggled = testController.getItemParser().isItemReady(index);
        intent.putExtra("test_duration", duration);
        intent.putExtra("test_toggled", toggled);
        startActivityForResult(intent, REQUEST_TEST_ITEM);
    }

    /**
     * Records one item run and drives the loop onward. A PASSED or FAILED result becomes a
     * timestamped ItemState, with FAILED also keeping explorer_status; it is appended to
     * resultList, and then onOneTestEnd is called. A user stop reports at once and backs out
     * without recording the item. Any other result code returns without recording or advancing, so
     * the sequence stops there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.verbose(TAG, "onActivityResult, "
                + String.format(Locale.US, "requestCode=%d, resultCode=%d",
                        requestCode, resultCode));
        if (REQUEST_TEST_ITEM == requestCode) {
            ItemState itemState = new ItemState();
            int cameraIndex = 0;
            int mode = 0;
            int total = 0;
            // Without result data the camera type, session type and explorer status all default to 0.
            if (intent != null) {
                cameraIndex = intent.getIntExtra("camera_type", 0);
                total = intent.getIntExtra("session_type", 0);
                mode = intent.getIntExtra("explorer_status", 0);
            }
            itemState.setCameraType(cameraIndex);
            itemState.setSessionType(total);

            switch (resultCode) {
                case ITEM_RESULT_PASSED:
                    itemState.setPassed(true);
                    itemState.setExecutedTime(CameraUtil.getCurrentTimeString());
                    break;
                case ITEM_RESULT_FAILED:
                    itemState.setPassed(false);
                    itemState.setExecutedTime(CameraUtil.getCurrentTimeString());
                    itemState.setExplorerStatus(mode);
                    break;
                case ITEM_RESULT_USER_STOP:
                    // The stopped item is not appended, so the report covers only the earlier
                    // runs.
                    finalResultCode = RESULT_USER_STOP;
                    itemState.setPassed(false);
                    reportTestResult();
                    onBackPressed();
                    return;
                default:
                    return;
            }

            resultList.add(itemState);
            onOneTestEnd();
        }
    }

    /**
     * Setup order matters here. The intent extras and the optional setting JSON decide agingMode,
     * and the sensor-mode arrays fill sensorModeLists in test-type order. Only then is the
     * sequencer built, its item state and limits overridden from the JSON, and the total timer
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new AgingMessageHandler(this);

        try {
            agingMode = getIntent().getStringExtra("auto_aging_mode");
            fromEngineerCamera = getIntent().getBooleanExtra(
                    "from_engineer_camera", false);
        } catch (Exception e) {
            Logger.error(TAG, "onCreate, get intent extra error: " + e);
        }
        setTitle(R.string.explorer_camera_autoaging_title);

        if (getIntent().hasExtra("aging_item_setting")) {
            try {
                String agingItemSettingContent = getIntent().getStringExtra(
                        "aging_item_setting");
                if (!TextUtils.isEmpty(agingItemSettingContent)) {
                    mAgingSetting = new JSONObject(agingItemSettingContent);
                    // A setting JSON overrides the auto_aging_mode extra read above.
                    agingMode = AgingItemJson.getAutoAgingMode(mAgingSetting);
                }
            } catch (Exception e) {
                Logger.error(TAG, "onCreate, get setting content error");
            }
        }

        // Each camera's mode arrays come from the camera characteristics first, and the config
        // arrays are read only when those return null.
        final int frontId = Camera2Characteristics.getFrontCameraId();
        frontBypassMipi = Camera2Characteristics.getMipiBypassModes(frontId);
        if (frontBypassMipi == null) {
            frontBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.front.bypass.mipi.sensormode");
        }
        frontNotBypassMipi = Camera2Characteristics.getMipiNotBypassModes(frontId);
        if (frontNotBypassMipi == null) {
            frontNotBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.front.notbypass.mipi.sensormode");
        }

        final int rearId = Camera2Characteristics.getRearCameraId();
        rearBypassMipi = Camera2Characteristics.getMipiBypassModes(rearId);
        if (rearBypassMipi == null) {
            rearBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.rear.bypass.mipi.sensormode");
        }
        rearNotBypassMipi = Camera2Characteristics.getMipiNotBypassModes(rearId);
        if (rearNotBypassMipi == null) {
            rearNotBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.rear.notbypass.mipi.sensormode");
        }

        final int secondRearId = Camera2Characteristics.getSecondRearCameraId();
        secondRearBypassMipi = Camera2Characteristics.getMipiBypassModes(secondRearId);
        if (secondRearBypassMipi == null) {
            secondRearBypassMipi = CameraConfig.getIntArray(
                    "com.oplus.engineercamera.configure.explorercamera.second.rear.bypass.mipi.sensormode");
        }
        secondRearNotBypassMipi = Camera2Characteristics.getMipiNotBypassModes(secondRearId);
        if (secondRearNotBypassMipi == null) {
            secondRearNotBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.second.rear.notbypass.mipi.sensormode");
        }

        final int thirdRearId = Camera2Characteristics.getThirdRearCameraId();
        thirdRearBypassMipi = Camera2Characteristics.getMipiBypassModes(thirdRearId);
        if (thirdRearBypassMipi == null) {
            thirdRearBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.third.rear.bypass.mipi.sensormode");
        }
        thirdRearNotBypassMipi = Camera2Characteristics.getMipiNotBypassModes(thirdRearId);
        if (thirdRearNotBypassMipi == null) {
            thirdRearNotBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.third.rear.notbypass.mipi.sensormode");
        }

        final int secondFrontId = Camera2Characteristics.getSecondFrontCameraId();
        secondFrontBypassMipi = Camera2Characteristics.getMipiBypassModes(secondFrontId);
        if (secondFrontBypassMipi == null) {
            secondFrontBypassMipi = CameraConfig.getIntArray(
                    "com.oplus.engineercamera.configure.explorercamera.second.front.bypass.mipi.sensormode");
        }
        secondFrontNotBypassMipi = Camera2Characteristics.getMipiNotBypassModes(secondFrontId);
        if (secondFrontNotBypassMipi == null) {
            secondFrontNotBypassMipi = CameraConfig.getIntArray(
                            "com.oplus.engineercamera.configure.explorercamera.second.front.notbypass.mipi.sensormode");
        }

        String engineeringType = CameraUtil.getEngineeringType();
        // In hightempaging builds with the one-setting flag, every array is cut to its first mode,
        // so each item runs once per camera variant.
        if ("hightempaging".equals(engineeringType)) {
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.explorer.one.setting.mipi")) {
                frontBypassMipi = keepFirstMipi(frontBypassMipi, "mFrontBypassMipi");
                frontNotBypassMipi = keepFirstMipi(frontNotBypassMipi,
                        "mFrontNotbypassMipi");

                rearBypassMipi = keepFirstMipi(rearBypassMipi, "mRearBypassMipi");
                rearNotBypassMipi = keepFirstMipi(rearNotBypassMipi,
                        "mRearNotbypassMipi");

                secondRearBypassMipi = keepFirstMipi(secondRearBypassMipi,
                        "mSecondRearBypassMipi");
                secondRearNotBypassMipi = keepFirstMipi(secondRearNotBypassMipi,
                        "mSecondRearNotbypassMipi");

                thirdRearBypassMipi = keepFirstMipi(thirdRearBypassMipi,
                        "mThirdRearBypassMipi");
                thirdRearNotBypassMipi = keepFirstMipi(thirdRearNotBypassMipi,
                        "mThirdRearNotbypassMipi");

                secondFrontBypassMipi = keepFirstMipi(secondFrontBypassMipi,
                        "mSecondFrontBypassMipi");
                secondFrontNotBypassMipi = keepFirstMipi(secondFrontNotBypassMipi,
                        "mSecondFrontNotBypassMipi");
            }
        }

        // The add order matches test type values 0 to 9, which onOneTestEnd uses as the list
        // index.
        sensorModeLists.add(frontBypassMipi);
        sensorModeLists.add(rearBypassMipi);
        sensorModeLists.add(secondRearBypassMipi);
        sensorModeLists.add(thirdRearBypassMipi);

        sensorModeLists.add(frontNotBypassMipi);
        sensorModeLists.add(rearNotBypassMipi);
        sensorModeLists.add(secondRearNotBypassMipi);
        sensorModeLists.add(thirdRearNotBypassMipi);

        sensorModeLists.add(secondFrontBypassMipi);
        sensorModeLists.add(secondFrontNotBypassMipi);

        // Index 10 exists only with blurred-screen support. Its one-element array makes that item
        // run once, with sensor mode -1.
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.explorercamera.blurred.screen.detect.support")) {
            sensorModeLists.add(new int[]{-1});
        }
        AgingPreferences agingPreferences = new AgingPreferences(this);
        SharedPreferences preferences = agingPreferences.getPreferences();

        // Only explorer_camera mode builds a sequencer; in any other mode no item is started and
        // no timer runs. Preferences supply 60 minutes and 2 repeats as defaults.
        if ("explorer_camera".equals(agingMode)) {
            testController = new AgingSequencer(this, R.xml.explorer_camera_aging_list);
            totalTimeMinutes = preferences.getInt("camera_aging_explorer_total_time", 60);
            targetTimes = preferences.getInt("camera_aging_explorer_repeat_times", 2);
            mHandler.sendEmptyMessageDelayed(MESSAGE_START_NEXT_ITEM, STOP_BROADCAST_DELAY);
        }

        detailFilePath = ReportResultParser.getDetailFilePath(agingMode);
        resultFilePath = ReportResultParser.getComprehensiveFilePath(agingMode);

        // The parser is reloaded before the saved item states are applied. The JSON duration and
        // cycle count then replace the preference values, again defaulting to 60 and 2.
        if (mAgingSetting != null && testController != null) {
            testController.getItemParser().reload();
            JSONArray itemsSetting = AgingItemJson.getItemsSetting(mAgingSetting);
            if (itemsSetting != null) {
                testController.getItemParser().loadStateFromJson(itemsSetting);
            }
            totalTimeMinutes = AgingItemJson.getTotalDuration(mAgingSetting, 60);
            targetTimes = AgingItemJson.getCycleTimes(mAgingSetting, 2);
        }
        if (testController != null) {
            startTotalTimer();
        }
    }
}
