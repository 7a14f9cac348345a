/*
 * Turns test results and the per-test watchdog into calls on EyeDataTestHelper, on the thread
 * whose Looper this handler was bound to. The helper posts what 1000 from notifyResult with a
 * matching result, and posts what 1001 with a delay from runTest. A passing explorer result
 * advances to the next test. A failing result, or either kind of timeout, stops the run.
 */
package app.aging2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velriren.mms.TestResult;

import java.lang.ref.WeakReference;

class EyeDataTestHandler extends Handler {

  /**
   * Held weakly so a queued or delayed message does not keep the helper alive; once it has been
   * collected, messages are logged and dropped.
   */
  private WeakReference<EyeDataTestHelper> mWeakReference;

  public EyeDataTestHandler(EyeDataTestHelper helper) {
    mWeakReference = new WeakReference<EyeDataTestHelper>(helper);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    EyeDataTestHelper helper = mWeakReference.get();
    if (helper == null) {
      Log.e("EyeDataTestHelper", "handleMessage mWeakReference is null");
      return;
    }

    switch (msg.what) {
      // test result forwarded by notifyResult
      case 1000: {
        TestResult result = (TestResult) msg.obj;
        // msgType 2 carries the explorer result and 3 a timeout; 4 and 5 are only logged and leave
        // the run waiting.
        switch (result.msgType) {
          case 2: {
            Log.d("EyeDataTestHelper", "handleMessage: NOTIFY_MSG_TYPE_EXPLORER_RESULT: " + result);
            int error = result.testResult;
            // Any testResult above zero counts as a failure; 0 or a negative value moves on to the
            // next test.
            if (error > 0) {
              mWeakReference.get().stopTest("eye data test fail");
            } else {
              mWeakReference.get().runNext();
            }
            break;
          }
          case 3: {
            Log.d("EyeDataTestHelper", "handleMessage: NOTIFY_MSG_TYPE_TIMEOUT: " + result);
            mWeakReference.get().stopTest("eye data test timeout");
            break;
          }
          case 4:
            Log.d("EyeDataTestHelper", "handleMessage: NOTIFY_MSG_TYPE_STOP: " + result);
            break;
          case 5:
            Log.d("EyeDataTestHelper", "handleMessage: NOTIFY_MSG_TYPE_POWER_STATE: " + result);
            break;
          default: {
            Log.w("EyeDataTestHelper", "handleMessage: unknown msg type" + result);
            break;
          }
        }
        break;
      }
      // no result arrived in time for the running test
      case 1001:
        mWeakReference.get().stopTest("eye data set test timeout");
        break;
      default:
        break;
    }
  }
}
