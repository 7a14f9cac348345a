/*
 * Runs a camera aging session and reports its result to the caller. onCreate picks an item list
 * and the duration and cycle count from preferences or from a settings JSON extra, starts a
 * countdown timer and posts message 1 to the handler after 200 ms. Items are launched one at a
 * time through startActivityForResult. Each returned item is recorded as an ItemState, and
 * runNextTest advances until the list is empty; onAllTestEnd then either resets it for another
 * cycle or reports PASS. reportResult writes the overview and detail files and returns the updated
 * settings JSON and item detail through setResult.
 */
package com.oplus.engineercamera.autoaging;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.oplus.engineercamera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.aging.AgingItemJson;
import app.aging.AgingSequencer;
import app.aging.ItemState;
import app.aging.ReportResultParser;
import app.util2.CameraUtil;
import camera.engineer.AgingPreferences;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoAgingActivity extends Activity {
    private static final String TAG = "AutoAgingActivity";
    /**
     * Result codes handed to setResult; reportResult maps each to an AgingStatus name for the
     * overview file.
     */
    private static final int RESULT_MANUAL_ABORT = 100000;
    private static final int RESULT_FAIL = 100001;
    private static final int RESULT_PASS = 100002;
    private static final int ITEM_RESULT_NONCLICK = 100003;

    /**
     * Holds the item order and current position; it stays null for any mode the onCreate branches
     * do not match.
     */
    AgingSequencer agingList = null;
    private String agingMode = null;
    /**
     * Package-private minutes used for the countdown length and written as target_time(min).
     */
    int totalTimeMinutes = 0;
    /**
     * Reported as execution_time(min); within this class it keeps its initial 0.
     */
    int executionTimeMinutes = 0;
    private int targetTimes = 0;
    /**
     * Counts completed extra cycles; onAllTestEnd compares it with targetTimes.
     */
    private int executionTimes = 0;
    /**
     * Starts as FAIL; onAllTestEnd sets PASS after the last cycle and a result code of 4 sets
     * MANUAL_ABORT.
     */
    int finalResultCode = RESULT_FAIL;

    /**
     * One ItemState per finished item, in completion order; buildResultSummary and writeDetailData
     * both read it, and onDestroy empties and drops it.
     */
    private ArrayList itemResults = new ArrayList();
    private JSONObject settingJson;
    private String itemDetailFile = null;
    private String overviewFile = null;
    private List resultRecords = new ArrayList();
    /**
     * READY remains the reported name only when finalResultCode matches none of the switch cases
     * in reportResult.
     */
    private String resultName = AgingStatus.READY.name();
    /**
     * True only in fullsize mode; it is passed to every launched item as test_fullsize.
     */
    private boolean fullSize = false;

    private void startAgingCountdown() {
        if (settingJson != null) {
            // A settings JSON overrides the preference value already placed in totalTimeMinutes,
            // with 30 passed as its default.
            totalTimeMinutes = AgingItemJson.getTotalDuration(settingJson, 30);
        }
        // For 30 minutes this is 1000 * 30 * 60 = 1,800,000 ms, and the timer ticks every 60,000
        // ms, once per minute.
        long millisInFuture = 1000L * (long) totalTimeMinutes * 60;
        new AutoAgingCountDownTimer(AutoAgingActivity.this, millisInFuture,
                60000).start();
    }

    private Handler handler = new AutoAgingHandler(this);

    /**
     * <p>
     * Description:[构建结果概览]
     * </p>
     */
    private Pair buildResultSummary(ArrayList list) {
        // Returns a Pair of the summary JSON and a pass flag. The flag is true only when the
        // detail array is non-empty and all four summed fail counts are zero, so an empty item
        // list yields false and an empty JSON object.
        JSONObject jsonResult = new JSONObject();
        JSONArray agingItemDetailJson = ReportResultParser.buildDetailJson(list);
        boolean testResult = false;
        if (agingItemDetailJson != null && agingItemDetailJson.length() > 0) {
            try {
                jsonResult.put("item_detail", agingItemDetailJson);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            int previewFailCount = 0;
            int captureFailCount = 0;
            int videoFailCount = 0;
            int focusFailCount = 0;
            int previewTotalCount = 0;
            int captureTotalCount = 0;
            int videoTotalCount = 0;
            int focusTotalCount = 0;
            List cameraTypes = new ArrayList();
            int itemIndex = 0;
            // Sums each counter across items; an item whose object or camera_type cannot be read
            // throws before its counts are added, so that item contributes nothing.
            while (itemIndex < agingItemDetailJson.length()) {
                try {
                    JSONObject jsonObject = agingItemDetailJson.getJSONObject(itemIndex);
                    cameraTypes.add(jsonObject.getInt("camera_type"));
                    previewTotalCount += jsonObject.optInt("preview_total_count", 0);
                    previewFailCount += jsonObject.optInt("preview_fail_count", 0);
                    captureTotalCount += jsonObject.optInt("capture_total_count", 0);
                    captureFailCount += jsonObject.optInt("capture_fail_count", 0);
                    videoTotalCount += jsonObject.optInt("video_total_count", 0);
                    videoFailCount += jsonObject.optInt("video_fail_count", 0);
                    focusTotalCount += jsonObject.optInt("focus_total_count", 0);
                    focusFailCount += jsonObject.optInt("focus_fail_count", 0);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                itemIndex += 1;
            }
            // Any failure in any category fails the whole run; for example, preview fails 0,
            // capture 1, video 0 and focus 0 still leaves testResult false.
            if (previewFailCount == 0 && captureFailCount == 0 && videoFailCount == 0 &&
                    focusFailCount == 0) {
                testResult = true;
            }
            // Each pair prints the total before the failures, so with cameras 0 and 1 and 40
            // previews with 2 failures the text reads camera:[0, 1] then preview:40/2.
            String agingOverview = String.format(Locale.US,
                    "camera:%s\npreview:%d/%d,capture:%d/%d,video:%d/%d,focus:%d/%d",
                    Arrays.toString(cameraTypes.toArray()), previewTotalCount, previewFailCount,
                    captureTotalCount, captureFailCount, videoTotalCount, videoFailCount,
                    focusTotalCount, focusFailCount);
            try {
                jsonResult.put("aging_overview", agingOverview);
            } catch (JSONException jsonException2) {
                jsonException2.printStackTrace();
            }
        }
        return new Pair(jsonResult,testResult);
    }

    public void onAllTestEnd() {
        Logger.debug(TAG, "onAllTestEnd, mExecutionTimes: " + executionTimes);
        // executionTimes starts at 0 and is checked before it is incremented, so with targetTimes
        // 10 the list runs 11 times before PASS is reported.
        if (executionTimes < targetTimes) {
            executionTimes ++;
            // The sequencer must be rewound before runNextTest, or hasNext would report no items
            // and the cycle would end at once.
            agingList.reset();
            runNextTest();
        } else {
            finalResultCode = RESULT_PASS;
            // The result must be set before finish() so that the caller receives it.
            reportResult();
            finish();
        }

    }

    public void runNextTest() {
        // Advances to the next item and launches its intent; once no item is left the current
        // cycle ends through onAllTestEnd.
        if (agingList.hasNext(false)) {
            agingList.moveToNext(false);
            startTestActivity(agingList.getCurrentIntent());
        } else {
            onAllTestEnd();
        }

    }

    public void reportResult() {
        // The list is rebuilt on each call, so records never pile up when reportResult runs more
        // than once.
        resultRecords = new ArrayList();
        Map totalTimeRecord = new HashMap();
        totalTimeRecord.put("Tag", "target_time(min)");
        totalTimeRecord.put("Value", String.valueOf(totalTimeMinutes));
        resultRecords.add(totalTimeRecord);
        Map targetTimeRecord = new HashMap();
        targetTimeRecord.put("Tag", "target_times");
        targetTimeRecord.put("Value", String.valueOf(targetTimes));
        resultRecords.add(targetTimeRecord);
        Map executionTimesRecord = new HashMap();
        executionTimesRecord.put("Tag", "execution_time(min)");
        executionTimesRecord.put("Value", String.valueOf(executionTimeMinutes));
        resultRecords.add(executionTimesRecord);
        Map executionTimeRecord = new HashMap();
        executionTimeRecord.put("Tag", "execution_times");
        executionTimeRecord.put("Value", String.valueOf(executionTimes));
        resultRecords.add(executionTimeRecord);
        Map resultSummary = new HashMap();
        resultSummary.put("Tag", "final_result");
        // ITEM_RESULT_NONCLICK is reported as SKIP.
        switch (finalResultCode) {
            case RESULT_FAIL:
                resultName = AgingStatus.FAIL.name();
                break;
            case RESULT_PASS:
                resultName = AgingStatus.PASS.name();
                break;
            case RESULT_MANUAL_ABORT:
                resultName = AgingStatus.MANUAL_ABORT.name();
                break;
            case ITEM_RESULT_NONCLICK :
                resultName = AgingStatus.SKIP.name();
                break;
        }
        Pair resultDetailPair = buildResultSummary(itemResults);
        String agingItemDetailContent = ((JSONObject) resultDetailPair.first).toString();
        boolean testResult1 = (boolean) resultDetailPair.second;
        Logger.verbose(TAG, "setResult, agingItemDetailContent: " + agingItemDetailContent +
                ", testResult: " + testResult1);
        // A run that reached PASS is still written as FAIL when any item counter failed or no
        // detail was produced; the code passed to setResult below is downgraded the same way.
        if (!testResult1 && RESULT_PASS == finalResultCode) {
            resultName = AgingStatus.FAIL.name();
        }
        resultSummary.put("Value", resultName);
        resultRecords.add(resultSummary);
        // A failed file write is only logged; the settings and detail are still returned through
        // the intent.
        try {
            ReportResultParser.writeComprehensiveData(resultRecords, overviewFile);
            ReportResultParser.writeDetailData(itemResults, itemDetailFile);
        } catch (Exception e) {
            Logger.error(TAG, "setResult, writeDataToFile error: " + e.toString());
        }
        Intent intent = new Intent();
        AgingItemJson.putTotalDuration(this.settingJson, totalTimeMinutes);
        AgingItemJson.putCycleTimes(this.settingJson, targetTimes);
        // The current item states are written back into the settings JSON so that the caller gets
        // the configuration that was run.
        AgingItemJson.putItemsSetting(this.settingJson, agingList.getItemParser().saveToJson());
        if (this.settingJson != null) {
            String agingItemSettingContent = this.settingJson.toString();
            if (!TextUtils.isEmpty(agingItemSettingContent)) {
                intent.putExtra("aging_item_setting", agingItemSettingContent);
            }
        }
        if (!TextUtils.isEmpty(agingItemDetailContent)) {
            intent.putExtra("aging_item_detail", agingItemDetailContent);
        }
        // Reports RESULT_FAIL in place of RESULT_PASS when testResult1 is false; any other code is
        // passed through unchanged.
        setResult(!testResult1 && RESULT_PASS == finalResultCode
                ? RESULT_FAIL : finalResultCode, intent);
    }

    public final void startTestActivity(Intent intent) {
        if (intent == null) {
            Logger.debug(TAG, "startNormalActivityWithData, intent is null, so return");
            return; // intent为空
        }

        // The duration and selection state come from the item at the sequencer's current index, so
        // moveToNext must already have run.
        AgingSequencer agingListLocal = agingList;
        int itemIndex = agingListLocal.getCurrentIndex();
        // 时长
        long itemDuration = agingListLocal.getItemParser().getItemDuration(itemIndex);
        // 是否选中
        boolean itemAvailable = agingListLocal.getItemParser().isItemReady(itemIndex);
        intent.putExtra("test_duration", itemDuration);
        intent.putExtra("test_toggled", itemAvailable);
        intent.putExtra("test_fullsize", fullSize);
        // 启动下一个测试子项
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "onActivityResult, " + String.format(Locale.US, "requestCode=%d, " +
                "resultCode=%d", requestCode, resultCode));
        // Only request code 1 is handled; results for any other request are ignored.
        switch (requestCode){
            case 1:
                ItemState itemState = new ItemState();
                int test_id = 0;
                int test_total = 0;
                // Without data the recorded camera type and session type are both 0.
                if(data!=null){
                    test_id = data.getIntExtra("camera_type", 0);
                    test_total = data.getIntExtra("session_type",0);
                }
                itemState.setCameraType(test_id);
                itemState.setSessionType(test_total);
                // 1 records the item passed and 3 records it failed. 4 is a user abort: report
                // MANUAL_ABORT and leave. Any other code records nothing and starts no next item.
                if(resultCode==1){
                    itemState.setPassed(true);
                }else{
                    if(resultCode==3){
                        itemState.setPassed(false);
                    }else{
                        if(resultCode==4){
                            finalResultCode = RESULT_MANUAL_ABORT;
                            itemState.setPassed(false);
                            reportResult();
                            onBackPressed();
                            return;
                        }else{
                            return;
                        }
                    }
                }
                // The timestamp marks when the result came back, not when the item started.
                itemState.setExecutedTime(CameraUtil.getCurrentTimeString());
                itemResults.add(itemState);
                // Each recorded result launches the next item, which keeps the sequence running
                // without further calls.
                runNextTest();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp1;
        // The mode comes from the extra unless a non-empty settings JSON parses, in which case the
        // JSON's mode replaces it.
        agingMode = this.getIntent().getStringExtra("auto_aging_mode");
        this.setTitle(R.string.autoaging_title);
        if (this.getIntent().hasExtra("aging_item_setting")) {
            try {
                String agingItemSettingContent = this.getIntent()
                        .getStringExtra("aging_item_setting");
                if (!TextUtils.isEmpty(agingItemSettingContent)) {
                    this.settingJson = new JSONObject(agingItemSettingContent);
                    agingMode = AgingItemJson.getAutoAgingMode(settingJson);
                }
            } catch (Exception e) {
                Logger.error(TAG, "onCreate, get setting content error");
            }
        }
        sp1 = new AgingPreferences(this).getPreferences();
        // Each running mode loads its own XML list and preference keys, with defaults of 30
        // minutes and 10 cycles, then starts the countdown and posts message 1 after 200 ms.
        if ("motor".equals(agingMode)) {
            this.agingList = new AgingSequencer(this, R.xml.motor_aging_list);

            totalTimeMinutes = sp1.getInt("camera_aging_focus_total_time", 30);
            targetTimes = sp1.getInt("camera_aging_focus_repeat_times", 10);
            // The countdown length comes from preferences unless the settings JSON supplies the
            // duration, which startAgingCountdown applies first.
            startAgingCountdown();
            handler.sendEmptyMessageDelayed(1, 200L);
        } else if ("portrait".equals(agingMode)) {
            this.agingList = new AgingSequencer(this, R.xml.portraitaginglist);

            totalTimeMinutes = sp1.getInt("camera_aging_portrait_total_time", 30);
            targetTimes = sp1.getInt("camera_aging_portrait_repeat_times", 10);
            startAgingCountdown();
            handler.sendEmptyMessageDelayed(1, 200L);
        } else if ("common".equals(agingMode)) {
            this.agingList = new AgingSequencer(this, R.xml.autoaginglist);

            totalTimeMinutes = sp1.getInt("camera_aging_common_total_time", 30);
            targetTimes = sp1.getInt("camera_aging_common_repeat_times", 10);
            startAgingCountdown();
            handler.sendEmptyMessageDelayed(1, 200L);
        } else {
            if ("background".equals(agingMode)) {
                // Background aging runs in CameraBackgroundAgingService; this activity starts no
                // countdown, posts no message and closes at once.
                this.agingList = new AgingSequencer(this, R.xml.camera_background_autoaging_list);
                Intent intent = new Intent(this, CameraBackgroundAgingService.class);
                startService(intent);
                // 直接结束
                finish();
            } else if ("fullsize".equals(agingMode)) {
                fullSize = true;
                this.agingList = new AgingSequencer(this, R.xml.fullsize_aging_list);

                totalTimeMinutes = sp1.getInt("camera_aging_fullsize_total_time", 30);
                targetTimes = sp1.getInt("camera_aging_fullsize_repeat_times", 10);
                startAgingCountdown();
                handler.sendEmptyMessageDelayed(1, 200L);
            }
        }

        // File paths are chosen per mode; an unmatched mode still passes its string, which may be
        // null.
        itemDetailFile = ReportResultParser.getDetailFilePath(agingMode);
        overviewFile = ReportResultParser.getComprehensiveFilePath(agingMode);
        // With a settings JSON the item states come from its array, and duration and cycle count
        // (defaults 30 and 10) replace the preference values read above.
        if (this.settingJson != null && this.agingList != null) {
            this.agingList.getItemParser().reload();
            JSONArray aray = AgingItemJson.getItemsSetting(this.settingJson);
            if (aray != null) {
                this.agingList.getItemParser().loadStateFromJson(aray);
            }

            totalTimeMinutes = AgingItemJson.getTotalDuration(settingJson,30);
            targetTimes = AgingItemJson.getCycleTimes(settingJson,10);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops both result lists once the activity is torn down.
        if (itemResults != null) {
            itemResults.removeAll(itemResults);
            itemResults = null;
        }
        if (resultRecords != null) {
            resultRecords.removeAll(resultRecords);
            resultRecords = null;
        }
    }
}
