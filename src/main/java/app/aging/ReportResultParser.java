package app.aging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.camera.Camera2Characteristics;
import app.camera.CameraInfo;
import app.log.Logger;
import app.util2.EngineerEnvironment;

public class ReportResultParser {
    private static final String TAG = "ReportResultParser";
    private static ArrayList reportItems = new ArrayList();

    /**
     * A null list gives null, not an empty array. Each map contributes only its "Tag" and "Value"
     * entries. A map lacking one gets no such field, since org.json removes a key that is put with
     * null.
     */
    public static JSONArray tagListToJson(List<HashMap> list) {
        JSONArray arr = null;
        if (list != null) {
            arr = new JSONArray();
            for (HashMap data : list) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Tag", data.get("Tag"));
                    jsonObject.put("Value", data.get("Value"));
                } catch (JSONException e) {
                    Logger.e(TAG, "writeComprehensiveDataToFile, error: " + e.getMessage());
                }
                arr.put(jsonObject);
            }
        }
        return arr;
    }

    /**
     * Unknown or null modes fall through to the bare directory path. "motor" maps to the
     * focus_camera file name.
     */
    public static String getComprehensiveFilePath(String str) {
        String agingTestDir = EngineerEnvironment.getAgingTestDirectory();
        if ("portrait".equals(str)) {
            return agingTestDir + File.separator + "portrait_comprehensive.json";
        }
        if ("common".equals(str)) {
            return agingTestDir + File.separator + "common_comprehensive.json";
        }
        if ("background".equals(str)) {
            return agingTestDir + File.separator + "background_comprehensive.json";
        }
        if ("fullsize".equals(str)) {
            return agingTestDir + File.separator + "fullsize_comprehensive.json";
        }
        if ("explorer_camera".equals(str)) {
            return agingTestDir + File.separator + "explorer_camera_comprehensive.json";
        }
        if ("motor".equals(str)) {
            return agingTestDir + File.separator + "focus_camera_comprehensive.json";
        }
        return agingTestDir;
    }

    public static JSONArray buildDetailJson(ArrayList<ItemState> arrayList) {
        // Returns null on null or empty input so writeDetailData can skip the write.
        if (arrayList == null || arrayList.size() < 1) {
            Logger.e(TAG, "getDetailDataJson, data error, so return");
            return null;
        }
        // Only failed items are logged, to keep the log small across long runs.
        for (int i = 0; i < arrayList.size(); i++) {
            if (!arrayList.get(i).isPassed()) {
                Logger.c(TAG, "getDetailDataJson, camera type: " + arrayList.get(i).getCameraType() + ", session type: " + arrayList.get(i).getSessionType() + ", result: " + arrayList.get(i).isPassed() + ", explorer state: " + arrayList.get(i).getExplorerStatus() + ", executed time: " + arrayList.get(i).getExecutedTime());
            }
        }
        ArrayList<AgingConfig> aggregateItems = aggregateItems(arrayList);
        for (int i2 = 0; i2 < aggregateItems.size(); i2++) {
            Logger.c(TAG, "getDetailDataJson, camera type: " + aggregateItems.get(i2).getCameraType() + ", camera name: " + aggregateItems.get(i2).getCameraName() + ", explorer state: " + aggregateItems.get(i2).getExplorerStatus() + ", preview total: " + aggregateItems.get(i2).getPreviewTotalCount() + ", capture total: " + aggregateItems.get(i2).getCaptureTotalCount() + ", video total: " + aggregateItems.get(i2).getVideoTotalCount() + ", focus total: " + aggregateItems.get(i2).getFocusTotalCount());
        }
        JSONArray jsonArray = toJsonArray(aggregateItems);
        for (int i3 = 0; i3 < jsonArray.length(); i3++) {
            try {
                JSONObject jSONObject = jsonArray.getJSONObject(i3);
                Logger.c(TAG, "getDetailDataJson, object: " + jSONObject.toString());
            } catch (JSONException e) {
                Logger.e(TAG, "getDetailDataJson, error: " + e.getMessage());
            }
        }
        return jsonArray;
    }

    /**
     * Same mode-to-name mapping as getComprehensiveFilePath, with a _detail suffix. Unknown modes
     * return the directory itself.
     */
    public static String getDetailFilePath(String str) {
        String agingTestDir = EngineerEnvironment.getAgingTestDirectory();
        if ("portrait".equals(str)) {
            return agingTestDir + File.separator + "portrait_detail.json";
        }
        if ("common".equals(str)) {
            return agingTestDir + File.separator + "common_detail.json";
        }
        if ("background".equals(str)) {
            return agingTestDir + File.separator + "background_detail.json";
        }
        if ("fullsize".equals(str)) {
            return agingTestDir + File.separator + "fullsize_detail.json";
        }
        if ("explorer_camera".equals(str)) {
            return agingTestDir + File.separator + "explorer_camera_detail.json";
        }
        if ("motor".equals(str)) {
            return agingTestDir + File.separator + "focus_camera_detail.json";
        }
        return agingTestDir;
    }

    /**
     * Zero or a negative depth gives an empty string, so unbalanced closing braces do not throw.
     */
    public static String makeIndent(int i) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i2 = 0; i2 < i; i2++) {
            stringBuffer.append('\t');
        }
        return stringBuffer.toString();
    }

    /**
     * Returns "" when the object is null or the key is missing, so callers always get a non-null
     * string.
     */
    public static String getStringValue(JSONObject jSONObject, String str) {
        if (jSONObject != null) {
            try {
                return jSONObject.getString(str);
            } catch (JSONException e) {
                Logger.e(TAG, "getStringValue, key: " + str + ", error: " + e.getMessage());
            }
        }
        return "";
    }

    /**
     * -1 marks a missing or unreadable value. A stored -1 cannot be told apart from it.
     */
    public static int getIntValue(JSONObject jSONObject, String str) {
        if (jSONObject != null) {
            try {
                return jSONObject.getInt(str);
            } catch (JSONException e) {
                Logger.e(TAG, "getValue, key: " + str + ", error: " + e.getMessage());
            }
        }
        return -1;
    }

    public static void writeComprehensiveData(List list, String str) {
        BufferedWriter bufferedWriter = null;
        try {
            JSONArray jsonArray = tagListToJson(list);
            // Opening without append truncates any existing file.
            FileOutputStream fileOutputStream = new FileOutputStream(str);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8.toString());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(formatJson(jsonArray.toString()));
            bufferedWriter.flush();
        } catch (IOException e) {
            Logger.e(TAG, "writeComprehensiveDataToFile, error :" + e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e2) {
                    Logger.e(TAG, "writeComprehensiveDataToFile, finally exception: " + e2.toString());
                }
            }
        }
    }

    /**
     * The mode string picks the file through getComprehensiveFilePath.
     */
    public static List loadAgingComprehensiveData(String str) throws JSONException {
        ArrayList<HashMap> arrayList = new ArrayList<>();
        String comprehensiveFilePath = getComprehensiveFilePath(str);
        BufferedReader bufferedReader = null;
        String str2 = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(comprehensiveFilePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8.toString());
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined without separators. This drops the newlines formatJson added,
                // but the tabs stay, and the parser treats them as whitespace.
                str2 = str2 + readLine;
            }
        } catch (IOException e) {
            Logger.e(TAG, "loadAgingComprehensiveData, catch exception: " + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    Logger.e(TAG, "loadAgingComprehensiveData, finally exception: " + e3.toString());
                }
            }
        }
        // If the file could not be opened or read, the text is empty or partial, so this
        // constructor throws and the JSONException reaches the caller.
        JSONArray jsonArray = new JSONArray(str2);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                JSONObject jSONObject = jsonArray.getJSONObject(i);
                // An entry missing Tag or Value is logged and skipped while the rest are still
                // loaded.
                String string = jSONObject.getString("Tag");
                hashMap.put("Tag", string);
                String string2 = jSONObject.getString("Value");
                hashMap.put("Value", string2);
                arrayList.add(hashMap);
                Logger.c(TAG, "loadAgingComprehensiveData, tag: " + string + ", value: " + string2);
            } catch (JSONException e2) {
                Logger.e(TAG, "loadAgingComprehensiveData, e: " + e2.getMessage());
            }
        }
        return arrayList;
    }

    public static ArrayList loadReportItems(String str) throws JSONException {
        ArrayList readReportFile = readReportFile(getDetailFilePath(str));
        // Keeps the last loaded list in the static field as well as returning it.
        reportItems = readReportFile;
        return readReportFile;
    }

    public static void writeDetailData(ArrayList<ItemState> arrayList, String str) {
        BufferedWriter bufferedWriter = null;
        if (str == null) {
            Logger.e(TAG, "writeDetailDataToFile, path is null, so return");
            return;
        }
        // Returns null for a null or empty list, which ends the write before the file is opened,
        // so an existing file is kept. A list whose cameras all fail to match still writes an
        // empty array.
        JSONArray buildDetailJson = buildDetailJson(arrayList);
        if (buildDetailJson == null) {
            Logger.e(TAG, "writeDetailDataToFile, jsonArray is null, so return");
            return;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(str);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8.toString());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(formatJson(buildDetailJson.toString()));
            bufferedWriter.flush();
            // The finally block closes again. A second close on a BufferedWriter does nothing, so
            // it does not log an error.
            bufferedWriter.close();
        } catch (IOException e) {
            Logger.e(TAG, "writeDetailDataToFile, catch error :" + e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e3) {
                    Logger.e(TAG, "writeDetailDataToFile, finally error :" + e3.toString());
                }
            }
        }
    }

    public static ArrayList readReportFile(String str) throws JSONException {
        BufferedReader bufferedReader = null;
        String str2 = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(str);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8.toString());
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                str2 = str2 + readLine;
            }
            bufferedReader.close();
        } catch (IOException e) {
            Logger.e(TAG, "readDataFromFile, catch exception: " + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    Logger.e(TAG, "readDataFromFile, finally exception: " + e2.toString());
                }
            }
        }
        // Like loadAgingComprehensiveData, an unreadable or empty file makes this throw to the
        // caller instead of returning an empty list.
        JSONArray jsonArray = new JSONArray(str2);
        Logger.c(TAG, "readDataFromFile, laststr: " + str2);
        ArrayList<AgingConfig> parseReportItems = parseReportItems(jsonArray);
        for (int i = 0; i < parseReportItems.size(); i++) {
            Logger.c(TAG, "readDataFromFile, camera type: " + parseReportItems.get(i).getCameraType() + ", explorer state: " + parseReportItems.get(i).getExplorerStatus() + ", camera name: " + parseReportItems.get(i).getCameraName() + ", preview total: " + parseReportItems.get(i).getPreviewTotalCount() + ", capture total: " + parseReportItems.get(i).getCaptureTotalCount() + ", video total: " + parseReportItems.get(i).getVideoTotalCount() + ", focus total: " + parseReportItems.get(i).getFocusTotalCount());
        }
        return parseReportItems;
    }

    /**
     * Null input, or a put failure, gives null, and toJsonArray drops such entries.
     */
    public static JSONObject toJsonObject(AgingConfig agingConfig) {
        if (agingConfig != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.put("camera_type", agingConfig.getCameraType());
                jSONObject.put("camera_name", agingConfig.getCameraName());
                // aggregateItems never sets the session type, so for freshly aggregated data this is
                // whatever AgingConfig starts with.
                jSONObject.put("session_type", agingConfig.getSessionType());
                jSONObject.put("explorer_status", agingConfig.getExplorerStatus());
                jSONObject.put("preview_total_count", agingConfig.getPreviewTotalCount());
                jSONObject.put("preview_fail_count", agingConfig.getPreviewFailCount());
                jSONObject.put("preview_fail_time", agingConfig.getPreviewFailTime());
                jSONObject.put("preview_result", agingConfig.getPreviewResult());
                jSONObject.put("capture_total_count", agingConfig.getCaptureTotalCount());
                jSONObject.put("capture_fail_count", agingConfig.getCaptureFailCount());
                jSONObject.put("capture_fail_time", agingConfig.getCaptureFailTime());
                jSONObject.put("capture_result", agingConfig.getCaptureResult());
                jSONObject.put("video_total_count", agingConfig.getVideoTotalCount());
                jSONObject.put("video_fail_count", agingConfig.getVideoFailCount());
                jSONObject.put("video_fail_time", agingConfig.getVideoFailTime());
                jSONObject.put("video_result", agingConfig.getVideoResult());
                jSONObject.put("focus_total_count", agingConfig.getFocusTotalCount());
                jSONObject.put("focus_fail_count", agingConfig.getFocusFailCount());
                jSONObject.put("focus_fail_time", agingConfig.getFocusFailTime());
                jSONObject.put("focus_result", agingConfig.getFocusResult());
                return jSONObject;
            } catch (JSONException e) {
                Logger.e(TAG, "reportResultItemToJson, error: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    // Inserts line breaks and tab indentation after '{' and ',' and before '}'
    public static String formatJson(String str) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = str.length();
        int i = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i2 = 0; i2 < length; i2++) {
            char charAt = str.charAt(i2);
            if (inString) {
                stringBuffer.append(charAt);
                if (escaped) {
                    escaped = false;
                } else if (charAt == '\\') {
                    escaped = true;
                } else if (charAt == '"') {
                    inString = false;
                }
            } else if (charAt == '"') {
                inString = true;
                stringBuffer.append(charAt);
            } else if (charAt == '{') {
                i++;
                stringBuffer.append(charAt + "\n");
                stringBuffer.append(makeIndent(i));
            } else if (charAt == '}') {
                i--;
                stringBuffer.append("\n");
                stringBuffer.append(makeIndent(i));
                stringBuffer.append(charAt);
            } else if (charAt == ',') {
                stringBuffer.append(charAt + "\n");
                stringBuffer.append(makeIndent(i));
            } else {
                stringBuffer.append(charAt);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * The input list must not be null. The result may be shorter than the input when entries
     * convert to null.
     */
    public static JSONArray toJsonArray(ArrayList<AgingConfig> arrayList) {
        JSONArray jsonArray = new JSONArray();
        Iterator<AgingConfig> it = arrayList.iterator();
        while (it.hasNext()) {
            JSONObject jsonObject = toJsonObject(it.next());
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    // Session types: 0 preview, 1 capture, 2 video, 3 focus
    public static ArrayList<AgingConfig> aggregateItems(ArrayList<ItemState> arrayList) {
        ArrayList<AgingConfig> arrayList2 = new ArrayList<>();
        List<CameraInfo> unmodifiableEntries = Camera2Characteristics.getUnmodifiableEntries();
        Iterator<CameraInfo> it = unmodifiableEntries.iterator();
        while (it.hasNext()) {
            CameraInfo next = it.next();
            AgingConfig agingConfig = new AgingConfig();
            Iterator<ItemState> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                ItemState next2 = it2.next();
                if (next.cameraType == next2.getCameraType()) {
                    agingConfig.setCameraType(next2.getCameraType());
                    int total = next2.getSessionType();
                    if (total != 0) {
                        if (total != 1) {
                            if (total != 2) {
                                if (total == 3) {
                                    if (!next2.isPassed()) {
                                        agingConfig.setFocusFailCount(agingConfig.getFocusFailCount() + 1);
                                        // Only a failure with a nonzero explorer status records it and
                                        // the executed time, and a later one overwrites an earlier one.
                                        // The explorerStatus field therefore holds the status of the last such
                                        // failure across all session types of this camera.
                                        if (next2.getExplorerStatus() != 0) {
                                            agingConfig.setExplorerStatus(next2.getExplorerStatus());
                                            agingConfig.setFocusFailTime(next2.getExecutedTime());
                                        }
                                    }
                                    agingConfig.setFocusTotalCount(agingConfig.getFocusTotalCount() + 1);
                                }
                            } else {
                                if (!next2.isPassed()) {
                                    agingConfig.setVideoFailCount(agingConfig.getVideoFailCount() + 1);
                                    if (next2.getExplorerStatus() != 0) {
                                        agingConfig.setExplorerStatus(next2.getExplorerStatus());
                                        agingConfig.setVideoFailTime(next2.getExecutedTime());
                                    }
                                }
                                agingConfig.setVideoTotalCount(agingConfig.getVideoTotalCount() + 1);
                            }
                        } else {
                            if (!next2.isPassed()) {
                                agingConfig.setCaptureFailCount(agingConfig.getCaptureFailCount() + 1);
                                if (next2.getExplorerStatus() != 0) {
                                    agingConfig.setExplorerStatus(next2.getExplorerStatus());
                                    agingConfig.setCaptureFailTime(next2.getExecutedTime());
                                }
                            }
                            agingConfig.setCaptureTotalCount(agingConfig.getCaptureTotalCount() + 1);
                        }
                    } else {
                        if (!next2.isPassed()) {
                            agingConfig.setPreviewFailCount(agingConfig.getPreviewFailCount() + 1);
                            if (next2.getExplorerStatus() != 0) {
                                agingConfig.setExplorerStatus(next2.getExplorerStatus());
                                agingConfig.setPreviewFailTime(next2.getExecutedTime());
                            }
                        }
                        agingConfig.setPreviewTotalCount(agingConfig.getPreviewTotalCount() + 1);
                    }
                }
            }
            // The camera type is set on any match, even for a session type outside 0..3. Such items
            // raise no counter, so a camera seen only with those types is left out.
            if (agingConfig.getPreviewTotalCount() > 0 || agingConfig.getCaptureTotalCount() > 0 || agingConfig.getVideoTotalCount() > 0 || agingConfig.getFocusTotalCount() > 0) {
                arrayList2.add(agingConfig);
            }
        }
        return arrayList2;
    }

    /**
     * Returns an empty list for a null or empty array, never null.
     */
    public static ArrayList parseReportItems(JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        if (jSONArray != null && jSONArray.length() > 0) {
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    // Missing or non-integer fields come back as -1 and missing strings as "", so
                    // a partial object still yields an item. Only an element that is not an object
                    // is skipped by the catch below.
                    int intValue = getIntValue(jSONObject, "camera_type");
                    int intValue2 = getIntValue(jSONObject, "session_type");
                    int intValue3 = getIntValue(jSONObject, "explorer_status");
                    int intValue4 = getIntValue(jSONObject, "preview_total_count");
                    int intValue5 = getIntValue(jSONObject, "preview_fail_count");
                    String stringValue = getStringValue(jSONObject, "preview_fail_time");
                    int intValue6 = getIntValue(jSONObject, "preview_result");
                    int intValue7 = getIntValue(jSONObject, "capture_total_count");
                    int intValue8 = getIntValue(jSONObject, "capture_fail_count");
                    String stringValue2 = getStringValue(jSONObject, "capture_fail_time");
                    int intValue9 = getIntValue(jSONObject, "capture_result");
                    int intValue10 = getIntValue(jSONObject, "video_total_count");
                    int intValue11 = getIntValue(jSONObject, "video_fail_count");
                    String stringValue3 = getStringValue(jSONObject, "video_fail_time");
                    int intValue12 = getIntValue(jSONObject, "video_result");
                    int intValue13 = getIntValue(jSONObject, "focus_total_count");
                    int intValue14 = getIntValue(jSONObject, "focus_fail_count");
                    String stringValue4 = getStringValue(jSONObject, "focus_fail_time");
                    int intValue15 = getIntValue(jSONObject, "focus_result");
                    // camera_name, written by toJsonObject, is not read back, so the camera name stays
                    // unset after a round trip.
                    AgingConfig agingConfig = new AgingConfig();
                    agingConfig.setCameraType(intValue);
                    agingConfig.setSessionType(intValue2);
                    agingConfig.setExplorerStatus(intValue3);
                    agingConfig.setPreviewTotalCount(intValue4);
                    agingConfig.setPreviewFailCount(intValue5);
                    agingConfig.setPreviewFailTime(stringValue);
                    agingConfig.setPreviewResult(intValue6);
                    agingConfig.setCaptureTotalCount(intValue7);
                    agingConfig.setCaptureFailCount(intValue8);
                    agingConfig.setCaptureFailTime(stringValue2);
                    agingConfig.setCaptureResult(intValue9);
                    agingConfig.setVideoTotalCount(intValue10);
                    agingConfig.setVideoFailCount(intValue11);
                    agingConfig.setVideoFailTime(stringValue3);
                    agingConfig.setVideoResult(intValue12);
                    agingConfig.setFocusTotalCount(intValue13);
                    agingConfig.setFocusFailCount(intValue14);
                    agingConfig.setFocusFailTime(stringValue4);
                    agingConfig.setFocusResult(intValue15);
                    arrayList.add(agingConfig);
                } catch (JSONException e) {
                    Logger.e(TAG, "loadFromJson, error: " + e.getMessage());
                }
            }
        }
        Logger.c(TAG, "loadFromJson, data size: " + arrayList.size());
        return arrayList;
    }
}
