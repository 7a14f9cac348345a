/*
 * Holds the TestInfo entries of one test case group, with a selected index that starts at -1.
 */
package app.aging2;

import com.velriren.mms.TestInfo;

import java.util.ArrayList;

public class TestCaseGroup {

  public ArrayList testInfos;      // 用例
  public int selectedIndex;

  public TestCaseGroup(int index) {
    super();
    testInfos = new ArrayList<TestInfo>();
    selectedIndex = -1;
  }

  // 预设个测试次数
  public int getTestTimes() {
    // The group must hold at least one entry, because an empty list throws
    // IndexOutOfBoundsException here.
    return ((TestInfo) testInfos.get(0)).testTimes;
  }
}
