/*
 * Turns camera aging-test results into JSON report files and reads them back. Per-run ItemState
 * records are grouped per camera by aggregateItems, turned into JSON objects by toJsonObject and
 * toJsonArray, pretty-printed by formatJson and written by writeDetailData to the per-mode path
 * from getDetailFilePath. readReportFile and loadReportItems reverse that route through
 * parseReportItems. A separate Tag/Value list takes the same write, format and read route through
 * tagListToJson, writeComprehensiveData and loadAgingComprehensiveData, using
 * getComprehensiveFilePath. Every method is static, and the only shared state is the reportItems
 * list that loadReportItems replaces.
 */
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
    /**
     * Holds the list returned by the latest loadReportItems call, as the same instance. Its
     * elements are the AgingConfig objects built by parseReportItems, even though the raw type
     * does not say so.
     */
    private static ArrayList reportItems = new ArrayList();

    /**
     * Maps each entry's "Tag" and "Value" to a two-key JSON object, keeping list order. A null
     * list gives null rather than an empty array. A JSONException on one entry is only logged, and
     * that possibly partial object is still added.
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
     * Picks the comprehensive file name inside the aging-test directory by exact, case-sensitive
     * match on mode; "motor" maps to the focus camera file. Any other mode, null included, returns
     * the directory path itself. A FileInputStream or FileOutputStream cannot open a directory as
     * a file, so the caller's IOException handling logs that case.
     */
    public static String getComprehensiveFilePath(String mode) {
        String agingTestDir = EngineerEnvironment.getAgingTestDirectory();
        if ("portrait".equals(mode)) {
            return agingTestDir + File.separator + "portrait_comprehensive.json";
        }
        if ("common".equals(mode)) {
            return agingTestDir + File.separator + "common_comprehensive.json";
        }
        if ("background".equals(mode)) {
            return agingTestDir + File.separator + "background_comprehensive.json";
        }
        if ("fullsize".equals(mode)) {
            return agingTestDir + File.separator + "fullsize_comprehensive.json";
        }
        if ("explorer_camera".equals(mode)) {
            return agingTestDir + File.separator + "explorer_camera_comprehensive.json";
        }
        if ("motor".equals(mode)) {
            return agingTestDir + File.separator + "focus_camera_comprehensive.json";
        }
        return agingTestDir;
    }

    /**
     * Returns null for null or empty input, and writeDetailData relies on this to skip writing.
     * Otherwise it returns an array, which is empty when no item matches a listed camera. Failed
     * items are logged one by one before aggregation, then each per-camera total and its JSON form
     * are logged, so the log shows both raw failures and results.
     */
    public static JSONArray buildDetailJson(ArrayList<ItemState> items) {
        if (items == null || items.size() < 1) {
            Logger.e(TAG, "getDetailDataJson, data error, so return");
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isPassed()) {
                Logger.c(TAG, "getDetailDataJson, camera type: " + items.get(i).getCameraType() + ", session type: " + items.get(i).getSessionType() + ", result: " + items.get(i).isPassed() + ", explorer state: " + items.get(i).getExplorerStatus() + ", executed time: " + items.get(i).getExecutedTime());
            }
        }
        ArrayList<AgingConfig> configs = aggregateItems(items);
        for (int i2 = 0; i2 < configs.size(); i2++) {
            Logger.c(TAG, "getDetailDataJson, camera type: " + configs.get(i2).getCameraType() + ", camera name: " + configs.get(i2).getCameraName() + ", explorer state: " + configs.get(i2).getExplorerStatus() + ", preview total: " + configs.get(i2).getPreviewTotalCount() + ", capture total: " + configs.get(i2).getCaptureTotalCount() + ", video total: " + configs.get(i2).getVideoTotalCount() + ", focus total: " + configs.get(i2).getFocusTotalCount());
        }
        // toJsonArray drops any config that toJsonObject could not convert, so this array can be
        // shorter than configs.
        JSONArray jsonArray = toJsonArray(configs);
        for (int i3 = 0; i3 < jsonArray.length(); i3++) {
            try {
                JSONObject configJson = jsonArray.getJSONObject(i3);
                Logger.c(TAG, "getDetailDataJson, object: " + configJson.toString());
            } catch (JSONException e) {
                Logger.e(TAG, "getDetailDataJson, error: " + e.getMessage());
            }
        }
        return jsonArray;
    }

    /**
     * Mirrors getComprehensiveFilePath with "_detail.json" names, the same set of modes and the
     * same fallback to the bare directory, so a new mode must be added to both.
     */
    public static String getDetailFilePath(String mode) {
        String agingTestDir = EngineerEnvironment.getAgingTestDirectory();
        if ("portrait".equals(mode)) {
            return agingTestDir + File.separator + "portrait_detail.json";
        }
        if ("common".equals(mode)) {
            return agingTestDir + File.separator + "common_detail.json";
        }
        if ("background".equals(mode)) {
            return agingTestDir + File.separator + "background_detail.json";
        }
        if ("fullsize".equals(mode)) {
            return agingTestDir + File.separator + "fullsize_detail.json";
        }
        if ("explorer_camera".equals(mode)) {
            return agingTestDir + File.separator + "explorer_camera_detail.json";
        }
        if ("motor".equals(mode)) {
            return agingTestDir + File.separator + "focus_camera_detail.json";
        }
        return agingTestDir;
    }

    /**
     * Appends depth tab characters. A zero or negative depth gives an empty string, so if
     * formatJson's depth drops below zero the output just loses its indentation.
     */
    public static String makeIndent(int depth) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            stringBuffer.append('\t');
        }
        return stringBuffer.toString();
    }

    /**
     * Returns an empty string when json is null or getString throws, for example on a missing key;
     * the failure is logged together with the key.
     */
    public static String getStringValue(JSONObject json, String key) {
        if (json != null) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                Logger.e(TAG, "getStringValue, key: " + key + ", error: " + e.getMessage());
            }
        }
        return "";
    }

    /**
     * Returns -1 when json is null or getInt throws, for example on a missing key.
     * parseReportItems therefore sees -1 for any absent count or type, which cannot be told apart
     * from a -1 actually stored in the file.
     */
    public static int getIntValue(JSONObject json, String key) {
        if (json != null) {
            try {
                return json.getInt(key);
            } catch (JSONException e) {
                Logger.e(TAG, "getValue, key: " + key + ", error: " + e.getMessage());
            }
        }
        return -1;
    }

    /**
     * Serialises the list with tagListToJson before opening the file, then writes the formatJson
     * output as UTF-8, replacing any earlier contents at path. An IOException while opening or
     * writing is logged and not rethrown. The finally block closes the writer only if it was
     * created.
     */
    public static void writeComprehensiveData(List list, String path) {
        BufferedWriter bufferedWriter = null;
        try {
            JSONArray jsonArray = tagListToJson(list);
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8.toString());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            // formatJson adds only whitespace outside strings, so the file still parses as the
            // same array.
            bufferedWriter.write(formatJson(jsonArray.toString()));
            bufferedWriter.flush();
        } catch (IOException e) {
            Logger.e(TAG, "writeComprehensiveDataToFile, error :" + e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Logger.e(TAG, "writeComprehensiveDataToFile, finally exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Reads the whole comprehensive file for mode, joins its lines and parses them as one JSON
     * array. An IOException is only logged, and parsing then runs on whatever text was read, so a
     * malformed or incomplete array surfaces as a JSONException to the caller. Entries that are
     * not objects or lack Tag or Value are logged and skipped, so the list can be shorter than the
     * array.
     */
    public static List loadAgingComprehensiveData(String mode) throws JSONException {
        ArrayList<HashMap> entries = new ArrayList<>();
        String comprehensiveFilePath = getComprehensiveFilePath(mode);
        BufferedReader bufferedReader = null;
        String content = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(comprehensiveFilePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8.toString());
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // readLine strips line terminators. JSON needs none outside strings, and
                // formatJson never puts one inside a string, so the joined text of a file written
                // here parses to the same array.
                content = content + readLine;
            }
        } catch (IOException e) {
            Logger.e(TAG, "loadAgingComprehensiveData, catch exception: " + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.e(TAG, "loadAgingComprehensiveData, finally exception: " + e.toString());
                }
            }
        }
        JSONArray jsonArray = new JSONArray(content);
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                HashMap<String, String> entry = new HashMap<>();
                JSONObject entryJson = jsonArray.getJSONObject(i);
                String tag = entryJson.getString("Tag");
                entry.put("Tag", tag);
                String value = entryJson.getString("Value");
                entry.put("Value", value);
                entries.add(entry);
                Logger.c(TAG, "loadAgingComprehensiveData, tag: " + tag + ", value: " + value);
            } catch (JSONException e) {
                Logger.e(TAG, "loadAgingComprehensiveData, e: " + e.getMessage());
            }
        }
        return entries;
    }

    /**
     * Loads the detail file for mode and stores the result in reportItems as well, so the returned
     * list and the field are the same object. If parsing throws a JSONException, the assignment is
     * never reached and reportItems keeps its previous list.
     */
    public static ArrayList loadReportItems(String mode) throws JSONException {
        ArrayList configs = readReportFile(getDetailFilePath(mode));
        reportItems = configs;
        return configs;
    }

    /**
     * The null-path check comes before any work. A null from buildDetailJson (null or empty items)
     * returns without opening the file, so an existing report is left untouched rather than
     * truncated. Otherwise the pretty-printed array replaces the file's contents as UTF-8, and I/O
     * errors are only logged.
     */
    public static void writeDetailData(ArrayList<ItemState> items, String path) {
        BufferedWriter bufferedWriter = null;
        if (path == null) {
            Logger.e(TAG, "writeDetailDataToFile, path is null, so return");
            return;
        }
        JSONArray detailJson = buildDetailJson(items);
        if (detailJson == null) {
            Logger.e(TAG, "writeDetailDataToFile, jsonArray is null, so return");
            return;
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8.toString());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(formatJson(detailJson.toString()));
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (IOException e) {
            Logger.e(TAG, "writeDetailDataToFile, catch error :" + e.toString());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    Logger.e(TAG, "writeDetailDataToFile, finally error :" + e.toString());
                }
            }
        }
    }

    /**
     * Reads the file the same way loadAgingComprehensiveData does, logs the full raw text, and has
     * parseReportItems rebuild one AgingConfig per JSON object. An IOException is logged and
     * parsing continues on what was read. A JSONException from the array constructor propagates to
     * the caller.
     */
    public static ArrayList readReportFile(String path) throws JSONException {
        BufferedReader bufferedReader = null;
        String content = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8.toString());
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                content = content + readLine;
            }
            bufferedReader.close();
        } catch (IOException e) {
            Logger.e(TAG, "readDataFromFile, catch exception: " + e.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.e(TAG, "readDataFromFile, finally exception: " + e.toString());
                }
            }
        }
        JSONArray jsonArray = new JSONArray(content);
        Logger.c(TAG, "readDataFromFile, laststr: " + content);
        ArrayList<AgingConfig> configs = parseReportItems(jsonArray);
        for (int i = 0; i < configs.size(); i++) {
            Logger.c(TAG, "readDataFromFile, camera type: " + configs.get(i).getCameraType() + ", explorer state: " + configs.get(i).getExplorerStatus() + ", camera name: " + configs.get(i).getCameraName() + ", preview total: " + configs.get(i).getPreviewTotalCount() + ", capture total: " + configs.get(i).getCaptureTotalCount() + ", video total: " + configs.get(i).getVideoTotalCount() + ", focus total: " + configs.get(i).getFocusTotalCount());
        }
        return configs;
    }

    /**
     * Writes every AgingConfig field under the snake_case keys that parseReportItems reads back,
     * so renaming a key on only one side breaks the round trip. A null config or a JSONException
     * gives null, and toJsonArray skips that result.
     */
    public static JSONObject toJsonObject(AgingConfig agingConfig) {
        if (agingConfig != null) {
            JSONObject configJson = new JSONObject();
            try {
                configJson.put("camera_type", agingConfig.getCameraType());
                configJson.put("camera_name", agingConfig.getCameraName());
                // aggregateItems never sets the session type, so for freshly aggregated data this is
                // whatever AgingConfig starts with.
                configJson.put("session_type", agingConfig.getSessionType());
                configJson.put("explorer_status", agingConfig.getExplorerStatus());
                configJson.put("preview_total_count", agingConfig.getPreviewTotalCount());
                configJson.put("preview_fail_count", agingConfig.getPreviewFailCount());
                configJson.put("preview_fail_time", agingConfig.getPreviewFailTime());
                configJson.put("preview_result", agingConfig.getPreviewResult());
                configJson.put("capture_total_count", agingConfig.getCaptureTotalCount());
                configJson.put("capture_fail_count", agingConfig.getCaptureFailCount());
                configJson.put("capture_fail_time", agingConfig.getCaptureFailTime());
                configJson.put("capture_result", agingConfig.getCaptureResult());
                configJson.put("video_total_count", agingConfig.getVideoTotalCount());
                configJson.put("video_fail_count", agingConfig.getVideoFailCount());
                configJson.put("video_fail_time", agingConfig.getVideoFailTime());
                configJson.put("video_result", agingConfig.getVideoResult());
                configJson.put("focus_total_count", agingConfig.getFocusTotalCount());
                configJson.put("focus_fail_count", agingConfig.getFocusFailCount());
                configJson.put("focus_fail_time", agingConfig.getFocusFailTime());
                configJson.put("focus_result", agingConfig.getFocusResult());
                return configJson;
            } catch (JSONException e) {
                Logger.e(TAG, "reportResultItemToJson, error: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    // Inserts line breaks and tab indentation after '{' and ',' and before '}'
    public static String formatJson(String json) {
        // Walks the text once, tracking nesting depth and whether it is inside a string literal,
        // so braces and commas inside string values are copied unchanged. Brackets and colons are
        // copied as they are, so arrays get no breaks of their own. For [{"Tag":"a","Value":"b"}]
        // the output is "[{", then a new line with one tab and "Tag":"a",, then a new line with
        // one tab and "Value":"b", then a new line and "}]".
        StringBuffer stringBuffer = new StringBuffer();
        int length = json.length();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < length; i++) {
            char ch = json.charAt(i);
            // Inside a string every character is copied as it is. escaped marks the character
            // after a backslash, so an escaped quote such as \" does not end the string, and a
            // following quote does.
            if (inString) {
                stringBuffer.append(ch);
                if (escaped) {
                    escaped = false;
                } else if (ch == '\\') {
                    escaped = true;
                } else if (ch == '"') {
                    inString = false;
                }
            } else if (ch == '"') {
                inString = true;
                stringBuffer.append(ch);
            } else if (ch == '{') {
                depth++;
                stringBuffer.append(ch + "\n");
                stringBuffer.append(makeIndent(depth));
            } else if (ch == '}') {
                // depth is lowered before indenting, so a closing brace lines up with the line
                // that holds its opening brace.
                depth--;
                stringBuffer.append("\n");
                stringBuffer.append(makeIndent(depth));
                stringBuffer.append(ch);
            } else if (ch == ',') {
                stringBuffer.append(ch + "\n");
                stringBuffer.append(makeIndent(depth));
            } else {
                stringBuffer.append(ch);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Converts configs in list order, skipping any that toJsonObject turns into null. configs must
     * not be null, because its iterator is taken right away.
     */
    public static JSONArray toJsonArray(ArrayList<AgingConfig> configs) {
        JSONArray jsonArray = new JSONArray();
        Iterator<AgingConfig> it = configs.iterator();
        while (it.hasNext()) {
            JSONObject jsonObject = toJsonObject(it.next());
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    // Session types: 0 preview, 1 capture, 2 video, 3 focus
    public static ArrayList<AgingConfig> aggregateItems(ArrayList<ItemState> items) {
        // Builds one AgingConfig per camera from Camera2Characteristics.getUnmodifiableEntries, in
        // that order, filling it by scanning every item again, so the work grows with cameras
        // times items. Items whose camera type matches no listed camera are dropped. Two listed
        // cameras with the same type would each get the same counts. Camera name and the result
        // fields are not set here.
        ArrayList<AgingConfig> configs = new ArrayList<>();
        List<CameraInfo> cameras = Camera2Characteristics.getUnmodifiableEntries();
        Iterator<CameraInfo> cameraIterator = cameras.iterator();
        while (cameraIterator.hasNext()) {
            CameraInfo camera = cameraIterator.next();
            AgingConfig agingConfig = new AgingConfig();
            Iterator<ItemState> itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                ItemState item = itemIterator.next();
                // Worked example for camera type 1 with three items: preview passed; preview
                // failed with explorer status 5 and time T; video passed. The result is preview
                // total 2, preview fail 1, preview fail time T, explorer status 5 and video total
                // 1, with the capture and focus counters untouched.
                if (camera.cameraType == item.getCameraType()) {
                    agingConfig.setCameraType(item.getCameraType());
                    int sessionType = item.getSessionType();
                    // Each session check tests for inequality, so the matching case is the else
                    // branch, which is why preview (0) is handled at the bottom. Every matched
                    // item in types 0 to 3 raises its total whether it passed or not, and raises
                    // the fail count only when it failed.
                    if (sessionType != 0) {
                        if (sessionType != 1) {
                            if (sessionType != 2) {
                                if (sessionType == 3) {
                                    if (!item.isPassed()) {
                                        agingConfig.setFocusFailCount(agingConfig.getFocusFailCount() + 1);
                                        // Only a failure with a nonzero explorer status records it and
                                        // the executed time, and a later one overwrites an earlier one.
                                        // The explorerStatus field therefore holds the status of the last such
                                        // failure across all session types of this camera.
                                        if (item.getExplorerStatus() != 0) {
                                            agingConfig.setExplorerStatus(item.getExplorerStatus());
                                            agingConfig.setFocusFailTime(item.getExecutedTime());
                                        }
                                    }
                                    agingConfig.setFocusTotalCount(agingConfig.getFocusTotalCount() + 1);
                                }
                            } else {
                                if (!item.isPassed()) {
                                    agingConfig.setVideoFailCount(agingConfig.getVideoFailCount() + 1);
                                    if (item.getExplorerStatus() != 0) {
                                        agingConfig.setExplorerStatus(item.getExplorerStatus());
                                        agingConfig.setVideoFailTime(item.getExecutedTime());
                                    }
                                }
                                agingConfig.setVideoTotalCount(agingConfig.getVideoTotalCount() + 1);
                            }
                        } else {
                            if (!item.isPassed()) {
                                agingConfig.setCaptureFailCount(agingConfig.getCaptureFailCount() + 1);
                                if (item.getExplorerStatus() != 0) {
                                    agingConfig.setExplorerStatus(item.getExplorerStatus());
                                    agingConfig.setCaptureFailTime(item.getExecutedTime());
                                }
                            }
                            agingConfig.setCaptureTotalCount(agingConfig.getCaptureTotalCount() + 1);
                        }
                    } else {
                        if (!item.isPassed()) {
                            agingConfig.setPreviewFailCount(agingConfig.getPreviewFailCount() + 1);
                            if (item.getExplorerStatus() != 0) {
                                agingConfig.setExplorerStatus(item.getExplorerStatus());
                                agingConfig.setPreviewFailTime(item.getExecutedTime());
                            }
                        }
                        agingConfig.setPreviewTotalCount(agingConfig.getPreviewTotalCount() + 1);
                    }
                }
            }
            // The camera type is set on any match, even for a session type outside 0..3. Such items
            // raise no counter, so a camera seen only with those types is left out.
            if (agingConfig.getPreviewTotalCount() > 0 || agingConfig.getCaptureTotalCount() > 0 || agingConfig.getVideoTotalCount() > 0 || agingConfig.getFocusTotalCount() > 0) {
                configs.add(agingConfig);
            }
        }
        return configs;
    }

    /**
     * A null or empty array gives an empty list, never null. An element that is not a JSON object
     * makes getJSONObject throw, and that element is logged and skipped. A missing key does not
     * skip the object but yields -1 or an empty string through the getters, and each miss is
     * logged. Session type and the result fields are restored here even though aggregateItems
     * leaves them unset.
     */
    public static ArrayList parseReportItems(JSONArray jsonArray) {
        ArrayList configs = new ArrayList();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject configJson = jsonArray.getJSONObject(i);
                    int cameraType = getIntValue(configJson, "camera_type");
                    int sessionType = getIntValue(configJson, "session_type");
                    int explorerStatus = getIntValue(configJson, "explorer_status");
                    int previewTotalCount = getIntValue(configJson, "preview_total_count");
                    int previewFailCount = getIntValue(configJson, "preview_fail_count");
                    String previewFailTime = getStringValue(configJson, "preview_fail_time");
                    int previewResult = getIntValue(configJson, "preview_result");
                    int captureTotalCount = getIntValue(configJson, "capture_total_count");
                    int captureFailCount = getIntValue(configJson, "capture_fail_count");
                    String captureFailTime = getStringValue(configJson, "capture_fail_time");
                    int captureResult = getIntValue(configJson, "capture_result");
                    int videoTotalCount = getIntValue(configJson, "video_total_count");
                    int videoFailCount = getIntValue(configJson, "video_fail_count");
                    String videoFailTime = getStringValue(configJson, "video_fail_time");
                    int videoResult = getIntValue(configJson, "video_result");
                    int focusTotalCount = getIntValue(configJson, "focus_total_count");
                    int focusFailCount = getIntValue(configJson, "focus_fail_count");
                    String focusFailTime = getStringValue(configJson, "focus_fail_time");
                    int focusResult = getIntValue(configJson, "focus_result");
                    // camera_name, written by toJsonObject, is not read back, so the camera name stays
                    // unset after a round trip.
                    AgingConfig agingConfig = new AgingConfig();
                    agingConfig.setCameraType(cameraType);
                    agingConfig.setSessionType(sessionType);
                    agingConfig.setExplorerStatus(explorerStatus);
                    agingConfig.setPreviewTotalCount(previewTotalCount);
                    agingConfig.setPreviewFailCount(previewFailCount);
                    agingConfig.setPreviewFailTime(previewFailTime);
                    agingConfig.setPreviewResult(previewResult);
                    agingConfig.setCaptureTotalCount(captureTotalCount);
                    agingConfig.setCaptureFailCount(captureFailCount);
                    agingConfig.setCaptureFailTime(captureFailTime);
                    agingConfig.setCaptureResult(captureResult);
                    agingConfig.setVideoTotalCount(videoTotalCount);
                    agingConfig.setVideoFailCount(videoFailCount);
                    agingConfig.setVideoFailTime(videoFailTime);
                    agingConfig.setVideoResult(videoResult);
                    agingConfig.setFocusTotalCount(focusTotalCount);
                    agingConfig.setFocusFailCount(focusFailCount);
                    agingConfig.setFocusFailTime(focusFailTime);
                    agingConfig.setFocusResult(focusResult);
                    configs.add(agingConfig);
                } catch (JSONException e) {
                    Logger.e(TAG, "loadFromJson, error: " + e.getMessage());
                }
            }
        }
        // The logged size counts only the objects that were parsed, which can be fewer than the
        // array's length.
        Logger.c(TAG, "loadFromJson, data size: " + configs.size());
        return configs;
    }
}
