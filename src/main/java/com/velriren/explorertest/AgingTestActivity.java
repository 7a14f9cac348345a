/*
 * Drives an aging test run: it loads test groups into a RecyclerView, sends commands and cases
 * through the TestManager singleton, and reacts to results that arrive through TestCallback and
 * are replayed on a main-looper handler. Two flows share catgIndex, testCount and each group's
 * selectedIndex. One is an auto loop (startAutoAging, startCategory, onTestFailure and its timeout
 * siblings) that keeps cycling through the groups still eligible. The other is a queue flow
 * (runAgingV2 or runSelectedCategories, then startNextCategory and onTestResult) that runs
 * pendingQueue once. Every end path goes through finishTest and resetUi, which re-enable the
 * controls and, in engineer mode, return a result and close.
 */
package com.velriren.explorertest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velriren.mms.TestCallback;
import com.velriren.mms.TestInfo;
import com.velriren.mms.TestManager;
import com.velriren.mms.TestResult;

import app.aging2.AgingTestAdapter;
import app.aging2.EyeDataTestListener;
import app.aging2.EyeDataTestHelper;
import app.aging2.IdRes;
import app.aging2.LayoutRes;
import app.aging2.TestCaseGroup;
import app.device.ExpPreferences;
import app.device.KeyLockHelper;
import app.device.LogcatSwitch;
import app.device.TestCaseReader;
import app.device.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The activity is also the TestCallback passed to testManager.init, so hardware notifications
 * arrive here. Each group's selectedIndex serves as its state: -1 when queued or reset, 3 when
 * started, 0 or the result value on completion, 1 on failure, 2 on timeout and 4 when stopped
 * mid-run.
 */
public class AgingTestActivity extends Activity implements TestCallback {
    /**
     * Also passed to KeyLockHelper as the caller tag in onPause and onResume.
     */
    private static final String TAG = "AgingTestActivity";
    /**
     * 测试中标志变量，如果正在处于测试中，标志变量为true，针对整个测试过程操作，点击操作只有在false的情况下许可
     */
    boolean running = false;
    /**
     * 停止中标志变量，如果测试点击过停止按钮，本标志为true,其他操作都停止。
     */
    boolean stopping = false;

    /**
     * 测试单个项目默认刷新时间：0.5分钟
     * */
    private static final int MSG_TEST_ONCE_TIMEOUT_DELAY_MS = 30000;
    /**
     * 跑马灯超时消息
     */
    private static final int MSG_MARQUEE_PANEL_TIMEOUT = 10;
    /**
     * notify接收超时消息
     */
    private static final int MSG_NOTIFY_TIMEOUT = 6;
    /**
     * notify 结果
     */
    private static final int MSG_NOTIFY_RESULT = 1;
    /**
     * 服务连接状态变化消息
     */
    private static final int MSG_RECOVER_FROM_CRASH = 2;
    /**
     * 跑马灯滚动延时
     */
    private static final int MSG_MARQUEE_PANEL_TIMEOUT_DELAY_MS = 5 * 1000;
    /**
     * 跑马灯view 屏幕高度
     */
    private int screenHeight;
    /**
     * 自动老化的次数
     */
    int autoLoopTimes;
    /**
     * 当前测试项目组下标
     */
    int catgIndex;
    /**
     * 主线程handler
     */
    Handler handler;
    /**
     * 每个Item的测试结果
     */
    StringBuilder statusLog = new StringBuilder();
    /**
     * 进入工程模式启动老化测试
     */
    boolean fromEngineerMode = false;
    /**
     * Adapter
     */
    AgingTestAdapter adapter;
    /**
     * TestManger，接口类
     */
    TestManager testManager;
    /**
     * context
     */
    Context context;
    /**
     * 各个测试项数据会存到这个里面
     */
    ArrayList categories;
    /**
     * 待测试队列
     */
    Queue pendingQueue = new LinkedList();
    /**
     * 自动老化循环 button
     */
    Button btnAutoAging;
    /**
     * 单次测试 button
     */
    Button btnSelectRun;
    /**
     * 是否处于自动老化流程
     */
    boolean autoAging = false;
    /**
     * Shown by showProgressAndWait during the pause after an auto-loop failure or timeout, and
     * hidden again in finishAutoLoop.
     */
    private LinearLayout progressBar;

    /**
     * onNotifyTestResult offers every notification here first, and a notification the helper
     * claims is not forwarded to the handler.
     */
    private final EyeDataTestHelper eyeDataHelper = new EyeDataTestHelper();

    /**
     * Installed on the helper by startListening before each eye-data test starts.
     */
    private final EyeDataTestListener eyeDataListener = new AgingStateListener(this);

    /**
     * 眼图数据测试按钮
     */
    Button btnEyeData;
    /**
     * 每组测试轮数，0表示无限循环
     */
    private int loopCount;
    /**
     * 测试次数
     */
    private int testCount = 0;
    /**
     * 是否空闲，false表示正在运行
     */
    private boolean idle = true;
    /**
     * 当前测试项目组中测试case数量
     */
    private int testsPerCategory;
    /**
     * 保持屏幕常亮的WakeLock
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Hidden in engineer mode, where the loop count comes from the "key_looptimes" intent extra
     * instead of the user.
     */
    private LinearLayout llContainer;

    /**
     * Its visibility serves as the marquee's on flag: onTouchEvent and finishTest check it before
     * acting.
     */
    private LinearLayout marqueeContainer;

    private TextView marqueeText;

    //用于底部显示更新的时候提示
    private TextView tvRstTips;

    private RecyclerView recyclerView;

    /**
     * 跑马灯动画
     */
    private TranslateAnimation marqueeAnimation;

    /**
     * 屏幕上滚动
     */
    final void startMarqueeAnimation() {
        marqueeContainer.setVisibility(View.VISIBLE);
        // The height is measured on first use and cached in screenHeight, so later calls skip the
        // display query.
        if (screenHeight <= 0) {
            //屏幕高度
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        //top-->bottom移动动画效果
        marqueeAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
        marqueeAnimation.setDuration(9000);
        marqueeAnimation.setRepeatCount(Animation.INFINITE);
        marqueeText.setAnimation(marqueeAnimation);

    }

    /**
     * 跑马灯点击监听，用以停止跑马灯动画
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP while the marquee is visible counts: a tap hides it, and restartMarquee
        // schedules the timeout again 5 s later. Touches already consumed by child views never
        // reach this method.
        if (event.getAction() == MotionEvent.ACTION_UP && marqueeContainer.getVisibility() == View.VISIBLE) {
            restartMarquee();
        }

        return super.onTouchEvent(event);
    }

    /**
     * 结束跑马灯
     */
    private void hideMarquee() {
        // Removing the pending timeout before cancelling ensures no scheduled marquee message
        // outlives the end of the run.
        handler.removeMessages(MSG_MARQUEE_PANEL_TIMEOUT);
        if (marqueeAnimation != null) {
            marqueeAnimation.cancel();
        }
        marqueeContainer.setVisibility(View.GONE);
    }

    /**
     * 重启跑马灯
     */
    private void restartMarquee() {
        // Uses the same teardown as hideMarquee but then re-posts the timeout, so each tap starts
        // a fresh 5 s countdown instead of stacking several messages.
        marqueeContainer.setVisibility(View.GONE);
        handler.removeMessages(MSG_MARQUEE_PANEL_TIMEOUT);
        if (marqueeAnimation != null) {
            marqueeAnimation.cancel();
        }
        handler.sendEmptyMessageDelayed(MSG_MARQUEE_PANEL_TIMEOUT, MSG_MARQUEE_PANEL_TIMEOUT_DELAY_MS);
    }

    /**
     * 单次测试默认状态
     */
    final void resetUi() {
        // Drops the per-case notify timeout so that a stale MSG_NOTIFY_TIMEOUT cannot fire after
        // the run is over.
        handler.removeMessages(MSG_NOTIFY_TIMEOUT);
        testCount = 0;
        running = false;
        stopping = false;
        autoAging = false;
        btnAutoAging.setEnabled(true);
        btnAutoAging.setClickable(true);
        adapter.setRunning(false);
        btnSelectRun.setEnabled(true);
        btnSelectRun.setClickable(true);
        btnEyeData.setEnabled(true);
        btnEyeData.setClickable(true);
        adapter.notifyDataSetChanged();
        // In engineer mode the activity reports and exits after a single run. buildResult sets the
        // result from the group states. sendStop runs with running already false, so it sends only
        // "stop" without a power-off. The manager is then released and every handler message
        // removed before finish.
        if (fromEngineerMode) {
            //返回测试结果
            buildResult();
            //单次测试完成停止
            sendStop();
            testManager.deInit();
            handler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    /**
     * 结束自动循环测试
     */
    final void finishAutoLoop() {
        // Undoes showProgressAndWait by hiding the panel and restarting logcat, then resumes at
        // catgIndex, which the failure and timeout paths have already advanced past the failed
        // group.
        progressBar.setVisibility(View.GONE);
        LogcatSwitch.startLogcat(this); //启动Logcat
        int catgIdx = findNextCategory(catgIndex);
        if (catgIdx >= 0) {
            catgIndex = catgIdx;
            startCategory();
        } else {
            //所有测试结束
            statusLog.append(TestCaseReader.createTimeStamp()).append("test complete,exit!!!").append("\n").append("\n");
            finishTest();
        }
    }

    /**
     * 启动眼图数据测试
     */
    final void startListening() {
        // The listener is set before startTest so it is in place for the first result the helper
        // handles.
        eyeDataHelper.setListener(eyeDataListener);
        eyeDataHelper.startTest();
    }

    /**
     * 寻找下一个未通过的测试项目组
     * @param index 开始查找的下标
     * @return 找到的下标，没有则为-1
     */
    private int findNextCategory(int index) {
        // Scans forward from index, then wraps around from 0. A group qualifies when its
        // selectedIndex is below 1 (pending -1 or passed 0). Passed groups are therefore rerun on
        // later rounds, while failed, timed-out or stopped groups are skipped.
        int catgIndex = -1;
        // index may equal categories.size() after a caller's ++catgIndex; this loop then runs zero
        // times and control falls through to the wrap-around scan.
        for (int catgIdx = index; catgIdx < categories.size(); catgIdx++) { //从index开始，找到状态小于1的项目组
            if (((TestCaseGroup) categories.get(catgIdx)).selectedIndex < 1) {
                catgIndex = catgIdx;
                break;
            }
        }
        // Reaching this point means no candidate was found at or after index, so a round is
        // counted. Example with four groups in states 0, 1, -1, 2 and index 3: group 3 is at 2,
        // autoLoopTimes rises, and the wrap scan returns 0. The count also rises when the wrap
        // scan finds nothing and -1 is returned.
        if (catgIndex < 0) {
            autoLoopTimes++; //一轮循环结束，增加循环次数
            //从零开始再查找一次
            for (int i = 0; i < index; i++) {
                if (((TestCaseGroup) categories.get(i)).selectedIndex < 1) {
                    catgIndex = i;
                    break;
                }
            }
        }
        // -1 means every group has selectedIndex 1 or higher; callers treat that as the end of the
        // whole run.
        return catgIndex;
    }

    /**
     * 禁止按钮，测试开始
     */
    final void disableControls() {
        // Hides the previous run's tips so old results are not shown during the new run.
        if (tvRstTips.getVisibility() == View.VISIBLE)
            tvRstTips.setVisibility(View.INVISIBLE);

        running = true;
        btnSelectRun.setEnabled(false);
        btnSelectRun.setClickable(false);
        btnEyeData.setEnabled(false);
        btnEyeData.setClickable(false);
        adapter.setRunning(true);
        btnAutoAging.setEnabled(false);
        btnAutoAging.setClickable(false);
        // "start" is sent only while idle. sendStart clears idle and only onHalStopped sets it
        // again, so later runs in the same activity skip "start" until a stop has completed.
        if (idle) {
            sendStart();
        }
    }

    private void initViews() {
        // One listener instance serves all six buttons.
        final AgingButtonClickListener btnListener = new AgingButtonClickListener(this);
        recyclerView = (RecyclerView) findViewById(IdRes.recyclerview);
        llContainer = (LinearLayout) findViewById(IdRes.ll_container);
        progressBar = (LinearLayout) findViewById(IdRes.progress_bar);
        tvRstTips = (TextView) findViewById(IdRes.tv_rst_tips);
        marqueeContainer = (LinearLayout) findViewById(IdRes.ll_marquee);
        marqueeText = (TextView) findViewById(IdRes.tv_marquee1);
        findViewById(IdRes.btn_select_all).setOnClickListener(btnListener);
        findViewById(IdRes.btn_select_none).setOnClickListener(btnListener);
        findViewById(IdRes.btn_stop).setOnClickListener(btnListener);
        btnSelectRun = (Button) findViewById(IdRes.btn_select_run);
        btnAutoAging = (Button) findViewById(IdRes.btn_auto_aging);
        btnSelectRun.setOnClickListener(btnListener);
        btnAutoAging.setOnClickListener(btnListener);
        btnEyeData = (Button) findViewById(IdRes.btn_eye_data);
        btnEyeData.setOnClickListener(btnListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Requires categories to be loaded, which onCreate does before calling initViews.
        adapter = new AgingTestAdapter(this, categories);
        // In engineer mode the loop count comes from "key_looptimes", or 250 if the extra is
        // absent. The list is locked and the control row hidden.
        if (fromEngineerMode) {
            final Intent intent = this.getIntent();
            final int testTimes = (intent != null) ? intent.getIntExtra("key_looptimes", 250) : 250;
            setLoopTimes(testTimes);
            adapter.setLocked(true);
            llContainer.setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The previous auto-aging failure record is shown only outside engineer mode;
        // showLastFailureRecord clears it once it has been displayed.
        if (!fromEngineerMode) {
            showLastFailureRecord();
        }
    }

    /**
     * @param times 每个项目组第一个测试case的测试次数
     */
    private void setLoopTimes(int times) {
        if (!categories.isEmpty()) {
            for (int i = 0; i < categories.size(); i++) {
                final TestCaseGroup category = (TestCaseGroup) categories.get(i);
                final ArrayList testInfos = category.testInfos;

                // Groups with no cases are skipped, so get(0) is never called on an empty list.
                if (!testInfos.isEmpty()) {
                    final TestInfo testInfo = (TestInfo) testInfos.get(0);
                    testInfo.testTimes = times;
                }
            }
        }
    }

    private void onTestFailed(TestResult rlt, int loopTimes, int index) {
        // Powers the device off first, then marks the group failed (1). The queue decides what
        // follows: an empty queue means this was the last group and the run ends; otherwise the
        // next queued group starts at once.
        sendPowerOff();
        ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 1;
        // 如果到达最后一项，测试结束。否则继续
        if ((Integer) pendingQueue.peek() == null) {
            statusLog.append(TestCaseReader.createTimeStamp()).append(" test complete,catgIndex: ").append(catgIndex + "").append(" fail,loopTimes: ").append(loopTimes + "").append(" testinfo index:").append(index + "")
                    .append(" ").append(rlt).append("\n").append("\n");
            finishTest();
            Log.w(TAG, "test failed,exit!!!");
        } else {
            statusLog.append(TestCaseReader.createTimeStamp()).append(" test continue,catgIndex: ").append(catgIndex + "").append(" fail  loopTimes: ").append(loopTimes + "").append(" testinfo index:").append(index + "")
                    .append(" ").append(rlt).append("\n").append("\n");
            Log.w(TAG, "catgIndex:" + catgIndex + " failed,continue !!!");
            startNextCategory();
        }
    }

    /**
     * test no response
     * @param rlt
     */
    final void onTestTimeout(TestResult rlt) {
        // Auto-loop path: testCount counts results within the current group, so index is the
        // zero-based position of the case that timed out. For example, the third case gives
        // testCount 3 and index 2.
        int i = ++testCount;
        int index = i - 1;
        Log.d(TAG, TestCaseReader.getCallerMethodName() + " loopTimes:" + autoLoopTimes + " catgIndex:" + catgIndex + " testinfo index:" + index + " " + rlt);
        if (stopping) {
            handleStop(rlt, autoLoopTimes, index);
        } else {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 2;
            sendPowerOff();
            statusLog.append(TestCaseReader.createTimeStamp()).append(" test timeout,loopTimes:").append(autoLoopTimes + " catgIndex:" + catgIndex + " testinfo index:" + index)
                    .append(" ").append(rlt).append("\n").append("\n");
            logAutoAgingFailure(rlt);
            catgIndex++;
            showProgressAndWait();
        }
    }

    private void showProgressAndWait() {
        // Logcat stays stopped during the wait and is restarted by finishAutoLoop.
        LogcatSwitch.stopLogcat(this); //关闭Logcat
        progressBar.setVisibility(View.VISIBLE);
        // Message 8 is posted with a delay of 6 × 30000 ms = 180000 ms, which is 3 minutes.
        handler.sendEmptyMessageDelayed(8, MSG_TEST_ONCE_TIMEOUT_DELAY_MS * 6);
    }

    /**
     * handle Stop Click
     * @param rlt
     * @param loopTimes
     * @param index
     */
    private void handleStop(TestResult rlt, int loopTimes, int index) {
        // Records where the stop hit, powers off and sends "stop" through sendStop, then finishes
        // locally through onHalStopped without waiting for a reply.
        Log.d(TAG, "process stop click");
        statusLog.append(TestCaseReader.createTimeStamp()).append(" test stoped,catgIndex: ").append(catgIndex + "").append(" loopTimes: ").append(loopTimes + "")
                .append(" testinfo index:").append(index + "").append(" ").append(rlt).append("\n").append("\n");
        sendStop();
        onHalStopped();
    }

    private void onHalStopped() {
        Log.d(TAG, "hal stopped");
        // Only a group interrupted mid-run is marked stopped (4); disableControls calls
        // adapter.setRunning(true) and resetUi sets it back to false.
        if (adapter.isRunning()) {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 4;
        }
        // 清除队列
        if ((Integer) pendingQueue.peek() != null) {
            pendingQueue.clear();
        }
        // idle returns to true here, so the next disableControls sends "start" again.
        idle = true;
        finishTest();
    }

    final void onNotifyTimeout() {
        Log.w(TAG, TestCaseReader.getCallerMethodName() + " hal process take too much time,not receive notify yet!!!");
        // In the queue flow testCount spans every round of the group, so it is split into a round
        // and a case index. With testsPerCategory 3 and testCount 5: ltimes = 4/3+1 = 2 and
        // itemIdx = 4%3 = 1, which is the second case of round two. testsPerCategory must be
        // non-zero; startNextCategory sets it from the group's case count.
        int loopTimes = ++testCount;
        int ltimes = (loopTimes - 1) / testsPerCategory + 1;
        int itemIdx = (loopTimes - 1) % testsPerCategory;
        Log.d(TAG, TestCaseReader.createTimeStamp() + ":catgIndex: " + catgIndex + " loopTimes: " + ltimes + " testinfo index:" + itemIdx
                + " not reveived ");
        if (stopping) {
            handleStop(null, ltimes, itemIdx);
        } else {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 2;
            sendPowerOff();
            // split two state
            if ((Integer) pendingQueue.peek() == null) {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test complete:catgIndex: ").append(catgIndex + "").append(" timeout,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append("  not received").append("\n").append("\n");
                finishTest();
                Log.w(TAG, "test not received!!!");
            } else {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test continue:catgIndex: ").append(catgIndex + "").append(" timeout,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append(" not received").append("\n").append("\n");
                Log.w(TAG, "catgIndex:" + catgIndex + " not received,continue !!!");
                startNextCategory();
            }
        }
    }

    /**
     * Same round and case arithmetic and branching as onNotifyTimeout, but it logs the TestResult
     * instead of "not received".
     */
    final void onCategoryTimeout(TestResult rlt) {
        int loopTimes = ++testCount;
        int ltimes = (loopTimes - 1) / testsPerCategory + 1;
        int itemIdx = (loopTimes - 1) % testsPerCategory;
        Log.d(TAG, TestCaseReader.createTimeStamp() + ":catgIndex: " + catgIndex + " loopTimes: " + ltimes + " testinfo index:" + itemIdx
                + " " + rlt);
        if (stopping) {
            handleStop(rlt, ltimes, itemIdx);
        } else {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 2;
            sendPowerOff();
            if ((Integer) pendingQueue.peek() == null) {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test complete:catgIndex: ").append(catgIndex + "").append(" timeout,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append(" ").append(rlt).append("\n").append("\n");
                finishTest();
                Log.w(TAG, "test timeout exit!!!");
            } else {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test continue:catgIndex: ").append(catgIndex + "").append(" timeout,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append(" ").append(rlt).append("\n").append("\n");
                Log.w(TAG, "catgIndex:" + catgIndex + " timeout,continue !!!");
                startNextCategory();
            }
        }
    }


    private void releaseWakeLock() {
        // isHeld guards against releasing a lock that is not held. The field is cleared
        // afterwards, so a second call does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onBackPressed() {
        String msg = null;
        // Outside engineer mode, Back is blocked with a toast while running or stopping; otherwise
        // msg stays null and the activity closes normally.
        if (!fromEngineerMode) {
            if (running) {
                msg = "请先点停止，等待测试结束";
            } else if (stopping) {
                msg = "停止测试中，请稍候。。。";
            }
        } else {
            // In engineer mode Back always goes through. The result carries "unknown", with code
            // 16 when from_engineermode equals "aging_mode_1" and 100000 for any other non-empty
            // value; no result is set when the extra is missing or empty. The device is then
            // powered off and the manager released before super.onBackPressed.
            ToastHelper.showToast(context, "测试停止。。。", 0);
            Intent intent = new Intent();
            intent.putExtra("result", "unknown");

            Intent runModeIntent = getIntent();
            if (runModeIntent != null) {
                String compare = runModeIntent.getStringExtra("from_engineermode");
                if (!TextUtils.isEmpty(compare)) {
                    // 如果有值，比较老化模式1进入
                    if (compare.equals("aging_mode_1")) {
                        setResult(16, intent);
                    } else {
                        setResult(100000, intent);
                    }
                } else {
                    Log.e(TAG, "onBackPressed: KEY_AGV2 has no value.");
                }
            } else {
                Log.e(TAG, "onBackPressed: intent is null");
            }

            sendPowerOff();
            testManager.deInit();
            handler.removeCallbacksAndMessages(null);
        }

        if (msg != null)
            ToastHelper.showToast(context, msg, 0);
        else
            super.onBackPressed();
    }

    final void onStartClicked() {
        String msg = null;
        // running is true from disableControls until resetUi. This method therefore reports "no
        // test items" when no run is active, reports a pending stop while stopping, and otherwise
        // asks for confirmation.
        if (!running) {
            msg = "没有测试项";
        } else if (stopping) {
            msg = "停止操作中";
        } else if (running) {
            //显示停止对话框
            showStopConfirmDialog();
            return;
        }

        if (msg != null)
            ToastHelper.showToast(context, msg, 0);
    }

    private void showStopConfirmDialog() {
        // The two buttons are handled by separate listener objects, each given this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要停止测试吗？");
        builder.setPositiveButton("确定", new AgingConfirmListener(this));
        builder.setNegativeButton("关闭", new AgingCancelListener(this));
        builder.show();
    }

    /**
     * Auto-loop timeout with no notification at all. Unlike onTestTimeout it does not wait with
     * the progress panel: it goes straight to findNextCategory(catgIndex + 1) and ends the run
     * when no group qualifies. The failure is saved with a null result.
     */
    final void onTimeoutNoNotify() {
        Log.w(TAG, TestCaseReader.getCallerMethodName() + "hal process take too much time,not receive notify yet!!!");
        int i = ++testCount;
        int index = i - 1;
        Log.w(TAG, TestCaseReader.getCallerMethodName() + " loopTimes:" + autoLoopTimes + " catgIndex:" + catgIndex + " testinfo index:" + index + " not received");
        if (stopping) {
            handleStop(null, autoLoopTimes, index);
        } else {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 2;
            sendPowerOff();
            statusLog.append(TestCaseReader.createTimeStamp()).append(" test timeout,loopTimes:").append(autoLoopTimes + " catgIndex:" + catgIndex + " testinfo index:" + index)
                    .append("  not received ").append("\n").append("\n");
            logAutoAgingFailure(null);
            int catgIdx = findNextCategory(++catgIndex);
            if (catgIdx >= 0) {
                catgIndex = catgIdx;
                startCategory();
            } else {
                //所有测试结束
                statusLog.append(TestCaseReader.createTimeStamp()).append("test complete,exit!!!").append("\n").append("\n");
                finishTest();
            }
        }
    }

    /**
     * Auto-loop result handler; despite its name it handles passes too. Checks run in order: stop
     * requested, then failure (testResult > 0), then more cases to send, then group complete. With
     * a 3-case group, results one and two send the cases at index 1 and 2; the third makes
     * testCount 3, equal to the size, so the group passes. The local testCount shadows the field
     * and holds its incremented value.
     */
    final void onTestFailure(TestResult rlt) {
        int testCount = ++this.testCount; //先将测试次数加1
        int index = testCount - 1;
        Log.d(TAG, TestCaseReader.getCallerMethodName() + " loopTimes:" + autoLoopTimes + " catgIndex:" + catgIndex + " testinfo index:" + index + " " + rlt);
        if ((stopping)) {
            handleStop(rlt, autoLoopTimes, index); //进入停止测试流程
        } else if (rlt.testResult > 0) {
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 1;
            sendPowerOff();
            statusLog.append(TestCaseReader.createTimeStamp()).append(" test fail,loopTimes:").append(autoLoopTimes + "").append(" catgIndex:").append(catgIndex + "").append(" testinfo index:").append(index + "")
                    .append(" ").append(rlt).append("\n").append("\n");
            logAutoAgingFailure(rlt);
            catgIndex++;
            showProgressAndWait();
        } else if (testCount < ((TestCaseGroup) categories.get(catgIndex)).testInfos.size()) { //当测试次数没有达到当前item测试项的测试总数时
            TestInfo nextTestInfo = (TestInfo) ((TestCaseGroup) categories.get(catgIndex)).testInfos.get(testCount);
            sendTestCase(nextTestInfo);//发送下一个测试case
        } else if (testCount == ((TestCaseGroup) categories.get(catgIndex)).testInfos.size()) { //当测试次数达到当前item测试项的测试总次数时，切换到下一item测试项
            sendPowerOff();
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = 0;
            int catgIdx = findNextCategory(++catgIndex);
            if (catgIdx >= 0) {
                catgIndex = catgIdx;
                startCategory();
            } else {
                //所有测试结束
                statusLog.append(TestCaseReader.createTimeStamp()).append("test exit!!!").append("\n").append("\n");
                finishTest();
            }
        } else {
            Log.e(TAG, "Some error occurred !!! ");
        }
    }


    /**
     * 开始正式测试
     */
    final void startCategory() {
        // Groups 1 to 3 get a power-on command before their first case. Only testCount is reset
        // here; testsPerCategory and loopCount are left as they are, because the auto-loop
        // handlers use the group's case count directly.
        sendPowerOnIfNeeded();
        Log.d(TAG, "setAutoAgingTestStatus: current catgIndex " + catgIndex);
        final TestCaseGroup itemTestCases = (TestCaseGroup) categories.get(catgIndex);
        testCount = 0;
        final TestInfo testInfo = (TestInfo) itemTestCases.testInfos.get(testCount);
        itemTestCases.selectedIndex = 3;
        adapter.notifyDataSetChanged();
        sendTestCase(testInfo);
    }

    /**
     * 启动测试流程
     */
    final void startNextCategory() {
        // Unboxes the queue head, so the queue must not be empty. Callers either check peek first
        // or have just filled the queue.
        int catgIdx = (int) pendingQueue.poll();
        catgIndex = catgIdx;
        sendPowerOnIfNeeded();
        Log.d(TAG, "set test status: current catgIndex " + catgIndex);
        TestCaseGroup itemTestCases = (TestCaseGroup) categories.get(catgIndex);
        testCount = 0;
        // These two values drive onTestResult: testsPerCategory is the number of cases per round
        // and loopCount the number of rounds, where 0 means endless.
        testsPerCategory = itemTestCases.testInfos.size();
        loopCount = itemTestCases.getTestTimes();
        TestInfo testInfo = (TestInfo) itemTestCases.testInfos.get(testCount);
        itemTestCases.selectedIndex = 3;
        adapter.notifyDataSetChanged();
        sendTestCase(testInfo);
    }

    /**
     * 发送测试case
     */
    private void sendTestCase(TestInfo testInfo) {
        // The timeout is armed before the case goes out, 30 s per case, so a missing reply results
        // in MSG_NOTIFY_TIMEOUT on the handler.
        handler.sendEmptyMessageDelayed(MSG_NOTIFY_TIMEOUT, MSG_TEST_ONCE_TIMEOUT_DELAY_MS);
        testManager.setTestCase(testInfo);
    }

    /**
     * 发送关机
     */
    final void sendPowerOff() {
        // Control commands reuse TestInfo with testId 0 and the command in cmdStr. Unlike
        // sendTestCase, they arm no timeout.
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "factory_power_off";
        testManager.setTestCase(testInfo);
    }

    /**
     * 开机
     */
    final void sendPowerOn() {
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "factory_power_on";
        testManager.setTestCase(testInfo);
    }

    /**
     * 发送start
     */
    final void sendStart() {
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "start";
        testManager.setTestCase(testInfo);
        idle = false;
    }

    /**
     * 发送stop，测试中先关机
     */
    private void sendStop() {
        // Powers off first only while a run is active; resetUi clears running beforehand, so a
        // call from there sends just "stop".
        if (running) {
            sendPowerOff();
        }
        TestInfo testInfo = new TestInfo();
        testInfo.testId = 0;
        testInfo.cmdStr = "stop";
        testManager.setTestCase(testInfo);
    }

    void sendPowerOnIfNeeded() {
        //项目组1、2、3测试前需先开机
        if (catgIndex == 1 || catgIndex == 2 || catgIndex == 3) {
            sendPowerOn();
        }
    }

    /**
     * 老化流程v1
     */
    final void startAutoAging() {
        // The marquee first appears 5 s after the start. Every group is reset to -1 so
        // findNextCategory treats all of them as eligible. disableControls runs before
        // startCategory so that "start" precedes the first case. Saved failure records are cleared
        // afterwards, so only this run's failures remain.
        handler.sendEmptyMessageDelayed(MSG_MARQUEE_PANEL_TIMEOUT, MSG_MARQUEE_PANEL_TIMEOUT_DELAY_MS);
        autoAging = true;
        catgIndex = 0;//默认值为0，从第一个跑
        autoLoopTimes = 1; //默认循环测试次数为1次
        for (int i = 0; i < categories.size(); i++) {
            ((TestCaseGroup) categories.get(i)).selectedIndex = -1;
        }
        disableControls();
        startCategory();
        ExpPreferences.clearPreferences(context);
    }

    /**
     * 老化流程v2
     */
    final void runAgingV2() {
        Log.d(TAG, "runAgingV2: ");
        // Queues every group index in list order. Each group runs once, and groups without cases
        // are not filtered out.
        for (int i = 0; i < categories.size(); i++) {
            pendingQueue.offer(i);
        }
        disableControls();
        startNextCategory();
    }

    final void runSelectedCategories() {
        boolean[] selected = adapter.getChecked();
        // canRun stays true only when nothing is checked, which prompts the user to tick items.
        // Checked groups with no cases are reported and left out, so if every checked group is
        // empty the queue stays empty and nothing starts.
        boolean canRun = true;

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (((TestCaseGroup) categories.get(i)).testInfos.isEmpty()) {
                    ToastHelper.showToast(context, "第" + i + "项没有测试case", 0);
                } else {
                    pendingQueue.offer(i);
                    ((TestCaseGroup) categories.get(i)).selectedIndex = -1;
                }
                canRun = false;
            }
        }
        if (canRun) {
            ToastHelper.showToast(context, "请勾选", 0);
        } else if (pendingQueue.peek() != null) {
            disableControls();
            startNextCategory();
        }
    }

    public void onTestResult(TestResult rlt) {
        // Queue-flow result handler. With testsPerCategory 3 and loopCount 2, results one to five
        // send case testCount % 3, giving 1, 2, 0, 1, 2; the sixth equals 2 × 3 and ends the
        // group. With loopCount 0 the same modulo cycles forever, ending only through a stop, a
        // failure or a timeout.
        final int testCount = ++this.testCount;
        int ltimes = (testCount - 1) / testsPerCategory + 1;
        int itemIdx = (testCount - 1) % testsPerCategory;
        Log.d(TAG, TestCaseReader.getCallerMethodName() + ":catgIndex: " + catgIndex + " loopTimes: " + ltimes + " testinfo index:" + itemIdx
                + " " + rlt);
        if (stopping) {
            handleStop(rlt, ltimes, itemIdx);
        } else if (rlt.testResult > 0) {
            onTestFailed(rlt, ltimes, itemIdx);
        } else if (loopCount == 0) { // 当设置测试次数为无限循环的情况下
            Log.d(TAG, "processTestResult: keep looping");
            int indx = testCount % testsPerCategory;
            TestInfo testInfo = (TestInfo) ((TestCaseGroup) categories.get(catgIndex)).testInfos.get(indx);
            sendTestCase(testInfo);
        } else if (testCount < loopCount * testsPerCategory) {
            // 当测试次数没达到指定的轮数的情况下，继续轮询测试
            itemIdx = testCount % testsPerCategory;
            TestInfo testInfo = (TestInfo) ((TestCaseGroup) categories.get(catgIndex)).testInfos.get(itemIdx);
            sendTestCase(testInfo);
        } else if (testCount == loopCount * testsPerCategory) {
            // 当测试次数达到指定轮数的情况下，切换测试不同Item项
            sendPowerOff();
            ((TestCaseGroup) categories.get(catgIndex)).selectedIndex = rlt.testResult;
            // 如果到达最后一项测试结束，否则继续这个流程
            if ((Integer) pendingQueue.peek() == null) {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test complete,catgIndex: ").append(catgIndex + "").append(" success,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append(" ").append(rlt).append("\n").append("\n");
                Log.d(TAG, "catgIndex:" + catgIndex + " success,exit!!!");
                finishTest();
            } else {
                statusLog.append(TestCaseReader.createTimeStamp()).append(" test continue,catgIndex: ").append(catgIndex + "").append(" success,loopTimes: ").append(ltimes + "").append(" testinfo index:").append(itemIdx + "")
                        .append(" ").append(rlt).append("\n").append("\n");
                Log.d(TAG, "catgIndex:" + catgIndex + " go to next category,continue.");
                startNextCategory();
            }
        } else {
            Log.e(TAG, "Some error occurred ！！！");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged: " + newConfig);
    }

    /**
     * 记录自动老化的失败信息
     * @param result
     */
    private void logAutoAgingFailure(TestResult result) {
        // Only groups 0 to 3 have a preference key, so failures in other groups are not saved. The
        // entry includes the auto-loop round, and a null result is written as the text "null".
        switch (catgIndex) {
            case 0:
                ExpPreferences.setPreference(context, "boot", TestCaseReader.createTimeStamp() + " mAutoloopTimes " + autoLoopTimes + " catgIndex:" + catgIndex + " " + result + "\n");
                break;
            case 1:
                ExpPreferences.setPreference(context, "sdio", TestCaseReader.createTimeStamp() + " mAutoloopTimes " + autoLoopTimes + " catgIndex:" + catgIndex + " " + result + "\n");
                break;
            case 2:
                ExpPreferences.setPreference(context, "ddr", TestCaseReader.createTimeStamp() + " mAutoloopTimes " + autoLoopTimes + " catgIndex:" + catgIndex + " " + result + "\n");
                break;
            case 3:
                ExpPreferences.setPreference(context, "isp", TestCaseReader.createTimeStamp() + " mAutoloopTimes " + autoLoopTimes + " catgIndex:" + catgIndex + " " + result + "\n");
                break;
            default:
                break;
        }
    }

    /**
     * 显示上次自动老化的失败记录
     */
    private void showLastFailureRecord() {
        // Concatenates the four failure keys plus "sn". If all are empty, tvRstTips is left
        // unchanged and the preferences are kept.
        StringBuilder builder = new StringBuilder();
        builder.append(ExpPreferences.getPreference(context, "boot", ""));
        builder.append(ExpPreferences.getPreference(context, "sdio", ""));
        builder.append(ExpPreferences.getPreference(context, "ddr", ""));
        builder.append(ExpPreferences.getPreference(context, "isp", ""));
        builder.append(ExpPreferences.getPreference(context, "sn", ""));
        if (!TextUtils.isEmpty(builder)) {
            tvRstTips.setText("上次自动老化测试失败记录：\n " + builder);
            ExpPreferences.clearPreferences(context);
        }
    }

    /**
     * 根据各项目组状态返回测试结果
     */
    private void buildResult() {
        // resultCode is 100002 only when every group ended at 0; any other state, including an
        // untested -1, gives 100001. Example with three groups at 0, 1, 0: the result is "success
        // fail success " with code 100001.
        StringBuilder builder = new StringBuilder();
        int resultCode = 100002;
        for (TestCaseGroup category : (ArrayList<TestCaseGroup>) categories) {
            String state;
            if (category.selectedIndex != 0) {
                resultCode = 100001;
                state = "fail ";
            } else {
                state = "success ";
            }
            builder.append(state);
        }
        Intent intent = new Intent();
        intent.putExtra("result", builder.toString());
        setResult(resultCode, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate version info :show animation.");
        // requestWindowFeature must be called before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(LayoutRes.activity_agingtest);
        // The mere presence of the extra selects engineer mode; its value is read only in
        // onBackPressed.
        fromEngineerMode = getIntent().hasExtra("from_engineermode");
        context = getApplicationContext();
        // Loaded before initViews because the adapter is built from categories.
        categories = TestCaseReader.readTestCases(context, TestCaseReader.AGING_TESTCASE_FILE);
        initViews();
        testManager = TestManager.getInstance();
        testManager.init(this, this);

        adapter.setListener(new AgingCategoryListener(this));
        // The handler is bound to the main looper, so notifications posted from onNotifyTestResult
        // and onServiceConnectionChanged are processed on the UI thread.
        handler = new AgingHandler(this, Looper.getMainLooper());
        // The keep-screen-on flag is combined with a FULL_WAKE_LOCK acquired without a timeout;
        // the lock is released in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "com.velriren.explorertest.AgingActivity");
        wakeLock.acquire();
    }

    @Override
    protected void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Outside engineer mode, "stop" is sent only if "start" went out and no stop has completed
        // since (idle false). In engineer mode the teardown happens in resetUi or onBackPressed
        // instead.
        if (!fromEngineerMode) {
            if (!idle) {
                sendStop();
            }
            testManager.deInit();
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void finishTest() {
        // Ends the marquee, moves statusLog into the tips panel (hidden when empty), empties
        // statusLog for the next run, then resets the controls; in engineer mode resetUi also
        // closes the activity.
        handler.removeMessages(MSG_MARQUEE_PANEL_TIMEOUT);
        if (marqueeContainer.getVisibility() == View.VISIBLE) {
            hideMarquee();
        }

        String rsts = statusLog.toString();
        if (!TextUtils.isEmpty(rsts)) {
            tvRstTips.setVisibility(View.VISIBLE);
            tvRstTips.setText(rsts);
        } else
            tvRstTips.setVisibility(View.INVISIBLE);

        statusLog.delete(0, statusLog.length());
        Log.d(TAG, "reset test status");
        resetUi();
    }

    @Override
    public void onNotifyTestResult(int cmd, TestResult rlt) {
        // dispatch message to handler
        if (eyeDataHelper.notifyResult(rlt)) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = MSG_NOTIFY_RESULT;
        message.obj = rlt;
        handler.sendMessage(message);
    }

    @Override
    public void onServiceConnectionChanged(int state) {
        // The new connection state travels in arg1.
        Message message = handler.obtainMessage();
        message.arg1 = state;
        message.what = MSG_RECOVER_FROM_CRASH;
        handler.sendMessage(message);
    }

    @Override
    public void onTestStateChanged(int newState) {
        // Only logged; run state is not changed here.
        Log.w(TAG, "onTestStateChanged: " + newState);
    }

    @Override
    protected void onPause() {
        // Key lock mode is set to 2 in onResume and to 0 here; the numbers are passed through to
        // KeyLockHelper unchanged.
        KeyLockHelper.setKeyLockMode(TAG, context, 0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        KeyLockHelper.setKeyLockMode(TAG, context, 2);
        super.onResume();
    }
}
