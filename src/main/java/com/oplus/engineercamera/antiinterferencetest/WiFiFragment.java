/*
 * Runs camera preview tests while Wi-Fi transmits on configured channels and powers.
 * onCreatePreferences reads channel/power pairs and per-camera sensor-mode lists, adds one item
 * per camera with modes, prepares Wi-Fi and starts a batch run. Each step, startNextItem queues a
 * transmit command on a handler and launches the item's test activity with request code index + 9.
 * onActivityResult appends a CSV row and calls executeNextAction, which walks sensor modes, then
 * channels, then rounds before marking the item passed or failed. In batch mode the next item
 * follows until all are done; otherwise single items are started by tapping.
 */
package com.oplus.engineercamera.antiinterferencetest;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.OplusPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.config.CameraConfig;
import events.EventBusManager;
import app.log.Logger;
import report.ChannelPowerConfig;
import report.WifiReportResult;
import app.type.TestType;
import app.util2.CameraUtil;
import oplus.wifi.bridge.WifiServiceBridge;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The counters below act as nested loops driven by activity results: mSensorModeIndex is
 * innermost, then mWiFiChannelIndex, then mRepeatTime, then mItemIndex in batch mode.
 */
public class WiFiFragment extends PreferenceFragmentCompat {
    private static final String TAG = "WiFiFragment";
    /**
     * True from onCreatePreferences until the last item finishes; while true, taps are ignored and
     * pass or fail moves on to the next item.
     */
    private boolean mBatchMode = false;
    private AlertDialog.Builder mDialogBuild = null;
    /**
     * Sensor modes per camera from config; null or empty means that camera gets no item.
     */
    private int[] mFrontSensorModes = null;
    private int[] mSecondFrontSensorModes = null;
    private int[] mRearSensorModes = null;
    private int[] mSecondRearSensorModes = null;
    private int[] mThirdRearSensorModes = null;
    /**
     * Sensor-mode arrays of the cameras that got an item, in the order the items were added; batch
     * mode looks modes up here by item index.
     */
    private List mSensorModeLists = new ArrayList();
    /**
     * Index of the next mode to read in the current array; it is incremented right after each
     * read, so during a step it is one past the mode in progress.
     */
    private int mSensorModeIndex = 0;
    /**
     * Item being run in batch mode; also the index that startNextItem turns into the request code.
     */
    private int mItemIndex = 0;
    // result of the current item, taken from the test activity's result code
    private int mResult = 0;
    // 初始化的错误码
    private int mErrorCode = 0;
    // 初始化的错误原因
    private String mErrorReason = null;
    /**
     * Folder of the CSV report; saveResultToReport creates only its last level.
     */
    private static final String REPORT_DIR = CameraConstants.rootPath + "camera_antiinterference_test/";
    /**
     * Test type under which result flags are saved: 3 at start and on any failure, 1 once every
     * item has passed.
     */
    private TestType mRfButton = TestType.CELLULAR_WIFI_ANTI_INTERFERENCE_TEST;
    /**
     * Per-item result, 1 for pass and 0 otherwise; sized to the number of cameras with modes, and
     * an item not yet run counts as not passed.
     */
    private int[] mTestResult = null;
    /**
     * ChannelPowerConfig entries built from config pairs; mWiFiChannelIndex selects the one used
     * for the current step.
     */
    private ArrayList mChannelPower = new ArrayList();
    /**
     * Number of rounds over all channels; nothing in this class changes it, so each item runs one
     * round.
     */
    private int mRepeatTimes = 1;
    /**
     * Zero-based current round, sent to the test activity as current_times.
     */
    private int mRepeatTime = 0;
    private int mWiFiChannelIndex = 0;
    /**
     * Sensor mode of the step in progress; sent to the test activity and appended to the fail
     * summary.
     */
    private int mSensorMode = 0;
    /**
     * Duration from config, sent to each test activity as test_duration.
     */
    private long mDuration = 0;

    /**
     * Created on first use in startNextItem; it carries the transmit command as message what 1,
     * sent after 1000 ms.
     */
    Handler mHandler = null;

    /**
     * Set to this fragment in onCreatePreferences; used to build the handler and to reach the
     * activity in onDestroy.
     */
    private WiFiFragment mFragment = null;

    /**
     * Last command queued; startNextItem compares the new one with it to choose which preliminary
     * command to send.
     */
    private String mTempCommand = null;

    /**
     * Set true by stopTest and onDestroy; package-visible for code outside this class.
     */
    boolean mStopped = false;

    /**
     * Advances after a step ends. With modes [a, b], 2 channels and 1 round: after mode b the
     * index is 2, so channel 1 is chosen, the index restarts, mode a is read and the index becomes
     * 1; after channel 1's mode b the last round is done, all counters reset and a dialog follows,
     * fail if any step returned result code 3.
     */
    private void continueOrShowDialog(OplusPreference holder, int[] sensorModes, int index) {
        Logger.i(TAG, "continueOrShowDialog");
        if (mSensorModeIndex >= sensorModes.length) {
            // all sensor modes done: go on with the next channel, then with the next round
            if (mWiFiChannelIndex < mChannelPower.size() - 1) {
                mWiFiChannelIndex++;
            } else {
                if (mRepeatTime < mRepeatTimes - 1) {
                    mRepeatTime++;
                    mWiFiChannelIndex = 0;
                } else {
                    mWiFiChannelIndex = 0;
                    mRepeatTime = 0;
                    mSensorModeIndex = 0;
                    // mResult is set to 3 by onActivityResult on a failed step; it is changed
                    // before the fail dialog so the next item does not inherit it.
                    if (3 == mResult) {
                        mResult = 1;
                        showFailDialog(holder, index);
                    } else {
                        showPassDialog(holder, index);
                    }
                    return;
                }
            }
            // Restart the mode list for the new channel or round and run its first mode.
            mSensorModeIndex = 0;
            int preValue = getSensorMode(holder, 0);
            mSensorModeIndex++;
            startNextItem(index, preValue);
        } else {
            int preValue = getSensorMode(holder, mSensorModeIndex);
            mSensorModeIndex++;
            startNextItem(index, preValue);
        }
    }

    /**
     * Passes the sensor-mode array that matches the item's intent action; for an unknown action no
     * further step is started.
     */
    private void executeNextAction(int index, OplusPreference holder) {
        Logger.i(TAG, "executeNextAction");
        switch (holder.getIntent().getAction()) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                continueOrShowDialog(holder, mFrontSensorModes, index);
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                continueOrShowDialog(holder, mRearSensorModes, index);
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                continueOrShowDialog(holder, mThirdRearSensorModes, index);
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                continueOrShowDialog(holder, mSecondFrontSensorModes, index);
                break;
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                continueOrShowDialog(holder, mSecondRearSensorModes, index);
                break;
            default:
                break;
        }
    }

    /**
     * Same action-to-array mapping as executeNextAction, returning 0 for an unknown action; a
     * modeIndex past the array's end throws.
     */
    private int getSensorMode(OplusPreference holder, int modeIndex) {
            switch (holder.getIntent().getAction()) {
            case "com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW":
                return mFrontSensorModes[modeIndex];
            case "com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW":
                return mRearSensorModes[modeIndex];
            case "com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW":
                return mThirdRearSensorModes[modeIndex];
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW":
                return mSecondFrontSensorModes[modeIndex];
            case "com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW":
                return mSecondRearSensorModes[modeIndex];
        }
        return 0;
    }

    /**
     * True only when mTestResult exists and every entry is 1; otherwise it logs the first index
     * that is not 1, or the null case, and returns false.
     */
    private boolean isMipiTestSuccess() {
        String errMsg = null;
        if (mTestResult != null) {
            for (int i = 0; i < mTestResult.length; i++) {
                if ((1 == mTestResult[i])) {
                    continue;
                } else {
                    errMsg = "isMipiTestSuccess, failed index: " + i;
                    break;
                }
            }
            if (errMsg == null) {
                return true;
            }
        } else {
            errMsg = "isMipiTestSuccess, mTestResult is null";
        }
        Logger.e(TAG, errMsg);
        return false;
    }

    /**
     * True once index reaches the number of preferences on the screen, which ends a batch run.
     */
    private boolean isAllItemsDone(int index) {
        if (index >= getPreferenceScreen().getPreferenceCount()) {
            return true;
        }
        return false;
    }

    /**
     * Sets each item's option value to 0 before the batch run; pass sets 1 and fail sets 2.
     */
    private void resetPreferences() {
        PreferenceGroup preferenceScreen = getPreferenceScreen();
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            OplusPreference preference = (OplusPreference) preferenceScreen.getPreference(i);
            if (preference instanceof OplusPreference) {
                preference.setOptionValue(0);
            }
        }
    }

    // If batch mode, test next item.
    private void showPassDialog(OplusPreference holder, int index) {
        // Marks the item passed (option value 1, result entry 1); the pass flag is saved only when
        // every item has passed, so the flag stays failed while any item has not.
        Logger.i(TAG, "showDialog");
        holder.setOptionValue(1);
        // save this item test result.
        mTestResult[index] = 1;
        // warning: set test result flag, when all test items are success, should set result flag.
        // otherwise, set failed flag.
        if (isMipiTestSuccess()) {
            Logger.i(TAG, "showDialog, set test result flag success");
            CameraUtil.saveSingleItemTestResultB(getActivity().getIntent(), mRfButton, 1);
        }
        // continueOrShowDialog reset mSensorModeIndex to 0 before calling this, so the next item
        // starts at mode 0 and the index becomes 1. After the last item, batch mode ends, state 1
        // is published and the handler is stopped.
        if (mBatchMode) {
            mItemIndex++;
            if (isAllItemsDone(mItemIndex)) {
                mBatchMode = false;
                mItemIndex = 0;
                EventBusManager.getInstance().updateState(1);
                stopTest();
                Logger.i(TAG, "showDialog, All Items Test Done");
            } else {
                int[] modes = (int[]) mSensorModeLists.get(mItemIndex);
                int sensorMode = modes[mSensorModeIndex];
                mSensorModeIndex++;
                startNextItem(mItemIndex, sensorMode);
            }
        } else {
            // Single-item run: the screen is enabled again so another item can be tapped.
            getPreferenceScreen().setEnabled(true);
        }
    }

    /**
     * Marks the item failed (option value 2, result entry 0), appends error details to its summary
     * and saves flag 3 at once; batch continuation works as in showPassDialog but publishes state
     * 0.
     */
    private void showFailDialog(OplusPreference holder, int index) {
        Logger.i(TAG, "showFailDialog");
        holder.setOptionValue(2);
        String title = holder.getSummary() + "";
        // Error code and sensor mode are joined with no separator: code 5 and mode 2 show as "52".
        String content = "\n" + mErrorReason + "\n" + mErrorCode + mSensorMode;
        String msg = title + "\n" + content;
        holder.setSummary(msg);
        Logger.i(TAG, msg);
        mTestResult[index] = 0;
        CameraUtil.saveSingleItemTestResultB(getActivity().getIntent(), mRfButton, 3);
        if (mBatchMode) {
            mItemIndex++;
            if (isAllItemsDone(mItemIndex)) {
                mBatchMode = false;
                mItemIndex = 0;
                EventBusManager.getInstance().updateState(0);
                stopTest();
                Logger.i(TAG, "showFailDialog, All Items Test Done");
            } else {
                int[] modes = (int[]) mSensorModeLists.get(mItemIndex);
                int sensorMode = modes[mSensorModeIndex];
                mSensorModeIndex++;
                startNextItem(mItemIndex, sensorMode);
            }
        } else {
            getPreferenceScreen().setEnabled(true);
        }
    }

    /**
     * Runs one step: builds a report with the current channel and power, queues the transmit
     * command on the handler and starts the item's test activity.
     */
    private void startNextItem(int index, int sensorMode) {
        Logger.i(TAG, "startNextItem");
        Preference preference = (OplusPreference) getPreferenceScreen().getPreference(index);
        mSensorMode = sensorMode;
        if (preference instanceof OplusPreference) {

            Intent intent = ((OplusPreference) preference).getIntent();

            WifiReportResult report = new WifiReportResult();
            report.setChannel(((ChannelPowerConfig) mChannelPower.get(mWiFiChannelIndex)).getChannel());
            report.setPower(((ChannelPowerConfig) mChannelPower.get(mWiFiChannelIndex)).getPower());

            // mFragment is set in onCreatePreferences, which runs before any call here.
            if (mHandler == null) {
                mHandler = new WiFiFragmentHandler(mFragment);
            }

            // Only the channel and power change between steps; the rest of the command is fixed.
            String executeCommand = "myftm  -J  -I 0 --gI 2 --nss 2 --rateBw 8 -k 1  -r 31 " +
                    "-f " + report.getChannel() + " -c 0" + " -p " + report.getPower() + " -a 3 " +
                    "-X 00:03:7f:44:55:72 -Y 00:03:7f:44:55:71 -N 00:03:7f:44:55:73 -t 3";

            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = executeCommand;

            Logger.i(TAG, "startNextItem, ftm command changed: " + !executeCommand.equals(mTempCommand)
                    + ", wifi channel: " + report.getChannel() + ", wifi power: " + report.getPower());
            // Same command as last time: send the short command, drop anything pending and queue
            // the full command after 1000 ms.
            if (executeCommand.equals(mTempCommand)) {
                String command = "myftm -J -I 0 -t 0";
                WifiServiceBridge.executeCommand(command);
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                // New command with none pending: send the other preliminary command first. If a
                // what 1 message is still pending, it is only replaced by the new one.
                if (!mHandler.hasMessages(1)) {
                    String command = "myftm -J -B phya";
                    WifiServiceBridge.executeCommand(command);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendMessageDelayed(msg, 1000);
                } else {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendMessageDelayed(msg, 1000);
                }
            }

            // State 3 is published while a step runs; a finished batch publishes 1 for pass or 0
            // for fail.
            EventBusManager.getInstance().updateState(3);
            // Stored so the next call can tell whether the channel or power changed.
            mTempCommand = executeCommand;

            // one_wifi_report_result is read back from the result data in onActivityResult.
            intent.putExtra("test_duration", mDuration);
            intent.putExtra("EXTRA_MODEL_TEST", true);
            intent.putExtra("sensor_mode", mSensorMode);
            intent.putExtra("one_wifi_report_result", report);
            intent.putExtra("current_times", mRepeatTime);
            // 加上requestCode标记，以便后续区分返回的时候，继续执行下一个测试，请勿变更
            startActivityForResult(intent, index + 9);
            Logger.i(TAG, "startNextItem, run end");
        }
    }

    /**
     * Appends one CSV row per finished step, creating the folder and header on first use;
     * IOExceptions are only logged.
     */
    public void saveResultToReport(WifiReportResult data) {

        BufferedWriter writer = null;
        try {
            // check folder is exsit
            File folder = new File(REPORT_DIR);
            if (!folder.exists()) {
                // mkdir creates only the last folder level and its result is ignored, so the root
                // path must already exist.
                folder.mkdir();
            }

            // check report file is exist
            File report = new File(REPORT_DIR + "wifi_interference_test_report.csv");
            if (!report.exists()) {
                // The header uses the default charset while rows below use GBK; the header text is
                // ASCII, so both read the same.
                writer = new BufferedWriter(new FileWriter(report));
                StringBuilder builder = new StringBuilder();
                builder.append("TEST RESULT,").append("TEST TIME,").append("CAMERA ID,")
                        .append("CAMERA NAME,").append("SENSOR MODE,").append("CHANNEL TYPE,")
                        .append("CONFIGURE POWER VALUE,").append("HAL EXCEPTION TIME,")
                        .append("HAL EXCEPTION CODE,").append("\n");
                writer.write(builder.toString());
                writer.flush();
                writer.close();
            }

            // Append mode keeps earlier rows; each run adds to the same file.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(report, true),"GBK"));
            StringBuilder builder = new StringBuilder();

            // Each field, the last included, ends with a comma, matching the header's trailing
            // comma.
            String testResult = data.getTestResult() + ",";
            String testTime = data.getTestTime() + ",";
            String cameraId = data.getCameraId() + ",";
            String cameraName = data.getCameraName() + ",";
            String sensorMode = data.getSensorMode() + ",";
            String channel = data.getChannel() + ",";
            String powerValue = data.getPower() + ",";
            String exception = data.getHalExceptionTime() + ",";
            String errorCode = data.getHalExceptionCode() + ",";

            builder.append(testResult).append(testTime).append(cameraId).append(cameraName)
                    .append(sensorMode).append(channel).append(powerValue)
                    .append(exception).append(errorCode).append("\n");

            writer.write(builder.toString());

            writer.flush();
        } catch (IOException e) {
            Logger.e(TAG, "saveResultToReport, IOException: " + e);
        } finally {
            try {
                // Closes the row writer, or the header writer if the header write threw before its
                // own close.
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, "saveResultToReport, finally exception: " + e);
            }
        }
    }

    /**
     * Marks the run stopped and drops queued transmit messages; an activity already started keeps
     * running.
     */
    public void stopTest() {
        mStopped = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // request codes from 9 up come from the test items started in startNextItem
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: "
                + resultCode + ", data: " + data);

        // Turns the request code back into the item index, e.g. 11 gives item 2; lower codes go to
        // the superclass.
        if (9 <= requestCode) {
            int index = requestCode - 9;
            // Result code 3 marks this step failed; mResult keeps it until the item's last step,
            // so one failed step fails the item.
            if (3 == resultCode) {
                mResult = 3;
            }

            // data must not be null here; the report comes back from the test activity and gets
            // the time and the pass or fail text.
            WifiReportResult report =
                    (WifiReportResult) data.getParcelableExtra("one_wifi_report_result");
            if (report != null) {
                report.setTestTime(CameraUtil.getCurrentTimeString());
                int resId = (3 == resultCode)
                        ? R.string.fail : R.string.pass;
                report.setTestResult(getString(resId));
                saveResultToReport(report);
            }

            // Goes on with the next mode, channel, round or item for this index.
            OplusPreference holder =
                    (OplusPreference) getPreferenceScreen().getPreference(index);
            executeNextAction(index, holder);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Add preference 2 PreferenceScreen
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The XML items load first; camera items are then appended after them.
        addPreferencesFromResource(R.xml.camera_anti_interference_test);
        mFragment = this;
        // A failure flag is saved up front so an interrupted run counts as failed; only
        // showPassDialog replaces it with 1.
        CameraUtil.saveSingleItemTestResultB(getActivity().getIntent(), mRfButton, 3);

        int[] config = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.antiinterference.wifi.powerdefault");

        mChannelPower.clear();
        // Config is a flat list of channel, power pairs: [36, 10, 149, 12] gives two entries; an
        // odd length reads past the end.
        for (int i=0;i < config.length;i+=2) {
            ChannelPowerConfig configPower = new ChannelPowerConfig();
            configPower.setChannel(config[i]);
            configPower.setPower(config[i + 1]);
            mChannelPower.add(configPower);
        }

        // get test duration.
        mDuration = CameraConfig.getInt("com.oplus.engineercamera.configure.antiinterference.durationtime");

        // front camera item
        mFrontSensorModes = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.wifi.antiinterference.front.mipi.sensormode");
        // A camera with no modes gets no item and no entry in mSensorModeLists; the item's summary
        // shows the raw config string.
        if (mFrontSensorModes != null && mFrontSensorModes.length > 0) {
            mSensorModeLists.add(mFrontSensorModes);
            Preference preference = new OplusPreference(getActivity());
            preference.setTitle(Camera2Characteristics.getCameraTypeName(
                    Camera2Characteristics.getFrontCameraId()));
            preference.setSummary(CameraConfig.getString(
                    "com.oplus.engineercamera.configure.wifi.antiinterference.front.mipi.sensormode"));
            preference.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.FRONT_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(preference);
        }

        // second font camera item
        mSecondFrontSensorModes = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.wifi.antiinterference.second.front.mipi.sensormode");
        if (mSecondFrontSensorModes != null && mSecondFrontSensorModes.length > 0) {
            mSensorModeLists.add(mSecondFrontSensorModes);
            Preference preference = new OplusPreference(getActivity());
            preference.setTitle(Camera2Characteristics.getCameraTypeName(
                    Camera2Characteristics.getSecondFrontCameraId()));
            preference.setSummary(CameraConfig.getString(
                    "com.oplus.engineercamera.configure.wifi.antiinterference.second.front.mipi.sensormode"));
            preference.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_FRONT_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(preference);
        }

        // rear camera item
        mRearSensorModes = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.wifi.antiinterference.rear.mipi.sensormode");
        if (mRearSensorModes != null && mRearSensorModes.length > 0) {
            mSensorModeLists.add(mRearSensorModes);
            Preference preference = new OplusPreference(getActivity());
            preference.setTitle(Camera2Characteristics.getCameraTypeName(
                    Camera2Characteristics.getRearCameraId()));
            preference.setSummary(CameraConfig.getString(
                    "com.oplus.engineercamera.configure.wifi.antiinterference.rear.mipi.sensormode"));
            preference.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(preference);
        }

        // second rear camera item
        mSecondRearSensorModes = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.wifi.antiinterference.second.rear.mipi.sensormode");
        if (mSecondRearSensorModes != null && mSecondRearSensorModes.length > 0) {
            mSensorModeLists.add(mSecondRearSensorModes);
            Preference preference = new OplusPreference(getActivity());
            preference.setTitle(Camera2Characteristics.getCameraTypeName(
                    Camera2Characteristics.getSecondRearCameraId()));
            preference.setSummary(CameraConfig.getString(
                    "com.oplus.engineercamera.configure.wifi.antiinterference.second.rear.mipi.sensormode"));
            preference.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.SECOND_REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(preference);
        }

        // third rear camera item
        mThirdRearSensorModes = CameraConfig.getIntArray(
                "com.oplus.engineercamera.configure.wifi.antiinterference.third.rear.mipi.sensormode");
        if (mThirdRearSensorModes != null && mThirdRearSensorModes.length > 0) {
            mSensorModeLists.add(mThirdRearSensorModes);
            Preference preference = new OplusPreference(getActivity());
            preference.setTitle(Camera2Characteristics.getCameraTypeName(
                    Camera2Characteristics.getThirdRearCameraId()));
            preference.setSummary(CameraConfig.getString(
                    "com.oplus.engineercamera.configure.wifi.antiinterference.third.rear.mipi.sensormode"));
            preference.setIntent(new Intent("com.oplus.engineercamera.action.CameraAutoTest.THIRD_REAR_CAMERA_PREVIEW"));
            getPreferenceScreen().addPreference(preference);
        }

        // Wi-Fi is prepared before the first step, because startNextItem sends commands through
        // this bridge.
        WifiServiceBridge.init(getActivity());
        WifiServiceBridge.changeConnectionMode(5);

        WifiServiceBridge.setupFtmDaemon();

        // Batch test mode
        mBatchMode = true;
        // At least one camera must have modes; with none, this get throws.
        int[] modes = (int[]) mSensorModeLists.get(mItemIndex);
        // Reads mode 0 of the first item and leaves the index at 1, as continueOrShowDialog
        // expects.
        mSensorMode = modes[mSensorModeIndex];
        mSensorModeIndex++;

        // array length should equal with the number of test item.
        mTestResult = new int[mSensorModeLists.size()];

        // reset preference status
        resetPreferences();
        // Batch test mode, start next item's test
        startNextItem(mItemIndex, mSensorMode);
    }

    // Single item test on click, ignored while the batch test runs
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Single-item run: finds the tapped item's index by intent action, restarts the channel
        // and mode counters, clears its result and starts its first mode; mRepeatTime keeps its
        // value.
        Logger.i(TAG, "onPreferenceTreeClick");
        if (mBatchMode) {
            Logger.i(TAG, "onPreferenceTreeClick, batch test mode, so return");
            return true;
        }

        if (preference instanceof OplusPreference) {
            Intent intent = ((OplusPreference) preference).getIntent();
            if (intent != null && intent.getAction() != null) {
                String camera = intent.getAction();
                int index = 0;
                // The first preference with the same action wins; index stays 0 if none matches.
                for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                    String cameraId = getPreferenceScreen().getPreference(i).getIntent().getAction();
                    if (camera.equals(cameraId)) {
                        index = i;
                        break;
                    }
                }

                mWiFiChannelIndex = 0;
                mSensorModeIndex = 0;
                int sensorMode = getSensorMode((OplusPreference) preference, mSensorModeIndex);
                mSensorModeIndex++;

                mTestResult[index] = 0;
                Logger.i(TAG, "onPreferenceTreeClick, preview type: "
                        + ((OplusPreference) preference).getKey() + ", sensorMode: " + sensorMode);
                startNextItem(index, sensorMode);
            }
        } else {
            return super.onPreferenceTreeClick(preference);
        }

        return true;
    }

    /**
     * Only logs integers posted on the event bus while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(Integer msg) {
        Logger.i(TAG, "onReceiveMsg, message: " + msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check stops a second registration when the fragment resumes again; it is
        // unregistered only in onDestroy.
        if (!EventBusManager.getInstance().isRegistered(this)) {
            EventBusManager.getInstance().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown: marks the run stopped, drops queued commands and leaves the event bus before
        // result flags are settled.
        super.onDestroy();
        mStopped = true;
        EventBusManager.getInstance().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialogBuild != null) {
            mDialogBuild = null;
        }

        // Any item not passed leaves the failure flag in place, even if the run was cut short.
        if (!isMipiTestSuccess()) {
            Logger.e(TAG, "onDestroy, set test result flag fail");
            CameraUtil.saveSingleItemTestResultB(getActivity().getIntent(), mRfButton, 3);
        }

        // WiFiFragmentStopTask runs on its own thread so teardown does not wait for it.
        new Thread(new WiFiFragmentStopTask(this)).start();

        boolean need = CameraConfig.getBoolean(
                "com.oplus.engineercamera.configure.wifi.antiinterference.need.reboot");
        // When the config flag is set, the device reboots at once, without waiting for the stop
        // thread.
        if (need) {
            PowerManager manager = (PowerManager) mFragment.getActivity().getSystemService(Context.POWER_SERVICE);
            manager.reboot(null);
        }
    }
}
