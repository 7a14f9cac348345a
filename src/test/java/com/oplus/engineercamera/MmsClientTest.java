/*
 * Robolectric tests that run the explorer chip's product screen, aging screen and the TestManager
 * API through an MMS service bound inside the test process. The tests read results from the
 * screens' list rows or from strings recorded by a callback. Each test starts from Host.newProcess
 * and a reset MmsManager singleton, so no connection carries over from an earlier test. Screen
 * tests first wait until MmsManager's mService field is set, meaning the binding has arrived, and
 * idle the main looper. They then click and poll the activity's private running flag until the run
 * ends.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velriren.mms.MmsManager;
import com.velriren.mms.MmsServiceStandIn;
import com.velriren.mms.TestCallback;
import com.velriren.mms.TestInfo;
import com.velriren.mms.TestManager;
import com.velriren.mms.TestManagerStatus;
import com.velriren.mms.TestResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The explorer chip's test cases sent through the MMS service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MmsClientTest {
    /**
     * A new process: the MMS client keeps its connection in a singleton. The chip's MMS service is
     * installed.
     */
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        MmsManager mms = MmsManager.getInstance();
        // The worker thread of a connection made in an earlier test is quit before its field is
        // cleared; only nulling the field would leave that thread running.
        android.os.HandlerThread worker = ReflectionHelpers.getField(mms, "mWorkThread");
        if (worker != null) {
            worker.quit();
        }
        // Each named private field is cleared by reflection so the next init binds again from
        // nothing; ReflectionHelpers finds fields by name, so renaming one of them in MmsManager
        // makes this loop throw.
        for (String field : new String[] {"mWorkThread", "mContext", "mService", "mMmsServiceConnection", "mCallback"}) {
            ReflectionHelpers.setField(mms, field, null);
        }
        // Any bindService whose intent matches this action and package is answered with this
        // component and binder, which is what lets the client's bind succeed inside the test
        // process.
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.velriren.intent.action.MmsService").setPackage("com.velriren.mms"),
                new ComponentName("com.velriren.mms", "com.velriren.mms.MmsService"), new MmsServiceStandIn());
    }

    /**
     * Starts the product screen and waits for the MMS binding. Runs three groups one at a time,
     * then reads each row's category and result and the result the screen returns on back.
     */
    @Test
    public void productTestRunsEachGroupThroughTheChip() throws Exception {
        Activity product = Host.start(new Intent("com.velriren.explorertest.action.ProductActivity")).get();
        ListView groups = product.findViewById(app.aging2.IdRes.listview);
        // mService is only non-null once the service connection has been delivered; clicking
        // before that point would race the binding.
        Host.waitFor(() -> ReflectionHelpers.getField(MmsManager.getInstance(), "mService") != null);
        // Idling drains what the connection posted to the main looper before the first click.
        Host.idle();
        // boot (two rounds of one case), sdio, then ddr whose second case fails on the chip.
        for (int group = 0; group < 3; group++) {
            // Position and id are both the group index; no row view is passed, so the list's click
            // listener gets null for the view.
            groups.performItemClick(null, group, group);
            // Each group must finish before the next click; running is read by reflection and cast
            // to boolean, and waitFor polls until it is false.
            Host.waitFor(() -> !(boolean) ReflectionHelpers.getField(product, "running"));
        }
        List<String> results = new ArrayList<>();
        for (int row = 0; row < groups.getAdapter().getCount(); row++) {
            // Rows are built by asking the adapter for a fresh view with no convertView, so the
            // text comes from the adapter's data rather than from laid-out views.
            View view = groups.getAdapter().getView(row, null, groups);
            results.add(((TextView) view.findViewById(app.aging2.IdRes.item_test_category)).getText() + " "
                    + ((TextView) view.findViewById(app.aging2.IdRes.item_test_result)).getText());
        }
        // Order follows the adapter's rows; the ddr group shows fail because one of its cases
        // fails on the chip.
        assertEquals(List.of("boot success", "sdio success", "ddr fail"), results);
        product.onBackPressed();
        // The extra is read with -1 as its default, so a missing extra fails the check instead of
        // passing as 0.
        assertEquals(1, shadowOf(product).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void testManagerRunsCasesThroughTheMmsService() throws Exception {
        List<String> heard = new ArrayList<>();
        // The callback records only connection changes and results, as strings, so one list
        // comparison checks both the order and the content of what the client hears; state changes
        // are ignored.
        TestCallback client = new TestCallback() {
            @Override
            public void onTestStateChanged(int state) {
            }

            @Override
            public void onServiceConnectionChanged(int connected) {
                heard.add("connected " + connected);
            }

            @Override
            public void onNotifyTestResult(int event, TestResult result) {
                heard.add("case " + result.testcaseId + ": " + result.msgType + "/" + result.testResult);
            }
        };
        TestManager manager = TestManager.getInstance();
        // init must return SUCCESS at once; the connection itself comes later through the
        // callback, hence the wait for "connected 1".
        assertEquals(TestManagerStatus.SUCCESS, manager.init(Host.app(), client));
        Host.waitFor(() -> heard.contains("connected 1"));
        TestInfo ddr = new TestInfo();
        ddr.testId = 21;
        ddr.cmdStr = "2_ddr;run";
        // Same command as case 21 but with simulation 1, and in this run it yields testResult 1
        // where case 21 gets 0.
        TestInfo failing = new TestInfo();
        failing.testId = 22;
        failing.cmdStr = "2_ddr;run";
        failing.simulation = 1;
        assertEquals(TestManagerStatus.SUCCESS, manager.setTestCase(ddr));
        assertEquals(TestManagerStatus.SUCCESS, manager.setTestCase(failing));
        // Checked right after the second setTestCase with no wait, so both results must already
        // have reached the callback, each printed as "case id: msgType/testResult".
        assertEquals(List.of("connected 1", "case 21: 2/0", "case 22: 2/1"), heard);
        // The client leaves before the service goes, so it hears nothing more.
        assertEquals(TestManagerStatus.SUCCESS, manager.deInit());
        // Idling after deInit flushes anything posted as the service goes; the size staying at 3
        // shows that nothing more reached the callback.
        Host.idle();
        assertEquals(3, heard.size());
    }

    @Test
    public void agingTestRunsTheCheckedGroupsThroughTheChip() throws Exception {
        Activity main = Host.start(new Intent("com.velriren.explorertest.action.MainActivity")).get();
        main.findViewById(app.aging2.IdRes.btn_aging).performClick();
        // Under Robolectric the click only records the aging screen's intent; it is taken from the
        // main screen's shadow and started here.
        Activity aging = Host.start(shadowOf(main).getNextStartedActivity()).get();
        Host.waitFor(() -> ReflectionHelpers.getField(MmsManager.getInstance(), "mService") != null);
        Host.idle();
        // Select all checks every group, so every row in the list runs.
        aging.findViewById(app.aging2.IdRes.btn_select_all).performClick();
        aging.findViewById(app.aging2.IdRes.btn_select_run).performClick();
        Host.waitFor(() -> !(boolean) ReflectionHelpers.getField(aging, "running"));
        androidx.recyclerview.widget.RecyclerView list = aging.findViewById(app.aging2.IdRes.recyclerview);
        List<String> results = new ArrayList<>();
        for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
            // A holder of view type 0 is created and bound to each row in turn, which reads the
            // texts without laying out the RecyclerView.
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, row);
            results.add(((TextView) holder.itemView.findViewById(app.aging2.IdRes.item_test_category)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(app.aging2.IdRes.item_test_result)).getText());
        }
        // Four groups in list order, all passing.
        assertEquals(List.of("boot success", "sdio success", "ddr success", "isp success"), results);
    }

    @Test
    public void agingTestOfACheckedGroupWithoutCasesRunsNothing() throws Exception {
        // The chip's case list has boot cases only.
        File cases = new File(Host.app().getExternalFilesDir(null), "agingtestcase.txt");
        // The parent directory is created first, because Files.write fails if it is missing.
        cases.getParentFile().mkdirs();
        // The file holds this one case line and nothing else, so only its group has any case to
        // run.
        Files.write(cases.toPath(), "101;0_boot_power;timeout=30;boot;0;1\n".getBytes());
        Activity main = Host.start(new Intent("com.velriren.explorertest.action.MainActivity")).get();
        main.findViewById(app.aging2.IdRes.btn_aging).performClick();
        Activity aging = Host.start(shadowOf(main).getNextStartedActivity()).get();
        Host.waitFor(() -> ReflectionHelpers.getField(MmsManager.getInstance(), "mService") != null);
        Host.idle();
        // Select none clears every box first, so the click below leaves exactly one group checked.
        aging.findViewById(app.aging2.IdRes.btn_select_none).performClick();
        androidx.recyclerview.widget.RecyclerView list = aging.findViewById(app.aging2.IdRes.recyclerview);
        // Row 3 is bound to a fresh holder so its checkbox carries that row's listener; clicking
        // it checks a group that has no case in the file.
        androidx.recyclerview.widget.RecyclerView.ViewHolder isp = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(isp, 3);
        isp.itemView.findViewById(app.aging2.IdRes.item_test_cb).performClick();
        aging.findViewById(app.aging2.IdRes.btn_select_run).performClick();
        // Checked at once with no wait: a run started for a group without cases must leave running
        // false.
        assertFalse((boolean) ReflectionHelpers.getField(aging, "running"));
    }
}
