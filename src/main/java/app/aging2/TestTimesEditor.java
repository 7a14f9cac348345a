/*
 * Receives the text typed into the test-times prompt and writes the parsed count into every
 * TestInfo of the group at position. It then refreshes the adapter so the rows show the new count.
 */
package app.aging2;

import android.util.Log;
import android.widget.Toast;

import app.device.TestCaseReader;

import com.velriren.mms.TestInfo;

import java.util.ArrayList;

class TestTimesEditor implements TestTimesInput {

  final AgingTestAdapter adapter;

  /**
   * Starts at 1; setPosition must be called with the row being edited before the dialog is
   * confirmed.
   */
  public int position;

  TestTimesEditor(AgingTestAdapter adapter) {
    this.adapter = adapter;
    position = 1;
  }

  @Override
  public void onTimesInput(String s) {
    try {
      TestCaseGroup group = (TestCaseGroup) adapter.items.get(this.position);
      ArrayList infoList = group.testInfos;
      int times = TestCaseReader.parseIntOrZero(s);
      // 100000 itself is accepted; 100001 shows a toast and leaves the group unchanged.
      if (times > 100000) {
        Toast.makeText(adapter.context, "请勿超过100000次", Toast.LENGTH_SHORT).show();
        return;
      }
      for (int index = 0; index < infoList.size(); index++) {
        ((TestInfo) infoList.get(index)).testTimes = times;
      }
      Log.d("TestCaseRecyclerAdapter", "modifyTestTimes:" + s);
      this.adapter.notifyDataSetChanged();
    } catch (NumberFormatException e) {
      Log.e("TestCaseRecyclerAdapter", "input String is not a numuber ");
    }
  }

  public void setPosition(int i) {
    this.position = i;
  }


}
