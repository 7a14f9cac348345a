/*
 * Loads test definitions from a semicolon-separated text file into four TestCaseGroup buckets.
 * readTestCases takes the file from the app's external files directory if it is there, otherwise
 * from assets. It passes each non-empty line to parseTestLine, which fills a TestInfo and decodes
 * its comma-separated config through parseIntOrZero. Read errors are printed, and the groups
 * filled so far are returned.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.aging2.TestCaseGroup;

import com.velriren.mms.TestInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TestCaseReader {
    public static String AGING_TESTCASE_FILE = "agingtestcase.txt";
    public static String PRODUCT_TESTCASE_FILE = "producttestcase.txt";

    // Name of the method that called the caller of this method.
    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }



    public static ArrayList readTestCases(Context context, String testCaseFileName) {
        ArrayList<TestCaseGroup> finalTestCase = new ArrayList<>();
        // Each list index equals the group number, and the routing below relies on get(0) through
        // get(3) existing even when no lines are read.
        finalTestCase.add(new TestCaseGroup(0));
        finalTestCase.add(new TestCaseGroup(1));
        finalTestCase.add(new TestCaseGroup(2));
        finalTestCase.add(new TestCaseGroup(3));
        BufferedReader bufferedReader = null;
        File externalFile = new File(context.getExternalFilesDir(null), testCaseFileName);

        try {
            // A copy in external storage takes precedence over the bundled asset of the same name.
            if (externalFile.exists()) {
                Log.i("ReadTextUtils", "getTestcaseData: get test case from sdcard ");
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(externalFile)));
            } else {
                InputStream is = context.getAssets().open(testCaseFileName);
                bufferedReader = new BufferedReader(new InputStreamReader(is));
            }

            String row;
            while ((row = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(row)) {
                    TestInfo testInfo = new TestInfo();
                    parseTestLine(row, testInfo);
                    // The checks run in order and the first match wins, so a name like power_sd
                    // goes to group 0, not 1. A name with none of these substrings goes to group
                    // 3.
                    if (testInfo.testName.contains("boot") || testInfo.testName.contains("power")) {
                        finalTestCase.get(0).testInfos.add(testInfo);
                    } else if (testInfo.testName.contains("_sd")) {
                        finalTestCase.get(1).testInfos.add(testInfo);
                    } else if (testInfo.testName.contains("2_ddr")) {
                        finalTestCase.get(2).testInfos.add(testInfo);
                    } else {
                        finalTestCase.get(3).testInfos.add(testInfo);
                    }
                }
            }
        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return finalTestCase;
    }



    public static String createTimeStamp() {
        // Spaces are replaced with dashes, so the stamp follows the pattern yyyy-MM-dd-HH-mm-ss
        // with no spaces.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return sdf.format(new Date(System.currentTimeMillis())).replace(" ", "-");
    }

    /**
     * Expects exactly six fields. String.split drops trailing empty strings, so a line whose last
     * field is empty yields five and is rejected, leaving testInfo untouched.
     */
    public static void parseTestLine(String testLine, TestInfo testInfo) {
        String[] strSplit = testLine.split(";");
        if (strSplit.length != 6) {
            Log.e("ReadTextUtils", "this line can not be parsed!!");
            return;
        }
        testInfo.testId = parseIntOrZero(strSplit[0]);
        testInfo.testName = strSplit[1];
        testInfo.testTimes = parseIntOrZero(strSplit[5]);
        testInfo.cmdStr = strSplit[1] + ";" + strSplit[3];
        String config = strSplit[2];
        // An empty field is passed on as an empty string, which parseIntOrZero turns into 0
        // instead of substring throwing.
        testInfo.cmdType = parseIntOrZero(strSplit[0].isEmpty() ? "" : strSplit[0].substring(0, 1));
        testInfo.stage = parseIntOrZero(strSplit[1].isEmpty() ? "" : strSplit[1].substring(0, 1));
        if (TextUtils.isEmpty(config)) {
            Log.e("ReadTextUtils", "this line cmd is null:");
            return;
        }
        String[] configSplit = config.split(",");
        for (String keyValue : configSplit) {
            String[] keyValueSplit = keyValue.split("=");
            // A bare key, or one with more than one '=', counts as 1, so simulation alone sets
            // simulation to 1. A value that isn't a number becomes 0.
            int value = 1;
            if (keyValueSplit.length == 2) {
                value = parseIntOrZero(keyValueSplit[1]);
            }
            String key = "cmd key is null";
            if (!TextUtils.isEmpty(keyValueSplit[0])) {
                key = keyValueSplit[0];
                // Known keys continue the loop without logging. An empty key or an unknown one
                // reaches the error log with a matching message.
                switch (key) {
                    case "expAbort":
                        testInfo.expAbort = value;
                        continue;
                    case "expRetry":
                        testInfo.expRetry = value;
                        continue;
                    case "timeout":
                        testInfo.timeout = value;
                        continue;
                    case "simulation":
                        testInfo.simulation = value;
                        continue;
                    case "retryTimes":
                        testInfo.retryTimes = value;
                        continue;
                    case "resultType":
                        testInfo.resultType = value;
                        continue;
                    case "stage":
                        testInfo.stage = value;
                        continue;
                    case "firmware_type":
                        // The firmware_type key is stored in the field named preserved.
                        testInfo.preserved = value;
                        continue;
                    case "testResult":
                        testInfo.testResult = value;
                        continue;
                    default:
                        key = "config key is inappropriate !!!";
                        break;
                }
            }
            Log.e("ReadTextUtils", key);
        }
    }

    /**
     * Trims before parsing; empty, blank or non-numeric text returns 0, which the caller cannot
     * tell apart from a real zero.
     */
    public static int parseIntOrZero(String content) {
        try {
            return Integer.parseInt(content.trim());
        } catch (NumberFormatException e) {

        }
        return 0;
    }
}
