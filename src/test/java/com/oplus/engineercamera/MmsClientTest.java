package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.velriren.mms.MmsServiceStandIn;
import com.velriren.mms.TestCallback;
import com.velriren.mms.TestInfo;
import com.velriren.mms.TestManager;
import com.velriren.mms.TestManagerStatus;
import com.velriren.mms.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.List;

/**
 * The explorer chip's test cases sent through the MMS service.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MmsClientTest {
    @Test
    public void testManagerRunsCasesThroughTheMmsService() throws Exception {
        shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.velriren.intent.action.MmsService").setPackage("com.velriren.mms"),
                new ComponentName("com.velriren.mms", "com.velriren.mms.MmsService"), new MmsServiceStandIn());
        List<String> heard = new ArrayList<>();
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
        assertEquals(TestManagerStatus.SUCCESS, manager.init(Host.app(), client));
        Host.waitFor(() -> heard.contains("connected 1"));
        TestInfo ddr = new TestInfo();
        ddr.testId = 21;
        ddr.cmdStr = "2_ddr;run";
        TestInfo failing = new TestInfo();
        failing.testId = 22;
        failing.cmdStr = "2_ddr;run";
        failing.simulation = 1;
        assertEquals(TestManagerStatus.SUCCESS, manager.setTestCase(ddr));
        assertEquals(TestManagerStatus.SUCCESS, manager.setTestCase(failing));
        assertEquals(List.of("connected 1", "case 21: 2/0", "case 22: 2/1"), heard);
        // The client leaves before the service goes, so it hears nothing more.
        assertEquals(TestManagerStatus.SUCCESS, manager.deInit());
        Host.idle();
        assertEquals(3, heard.size());
    }
}
