/*
 * Builds a table of string settings keyed by long dotted names and lets other threads read it once
 * it is ready. fillDefaultConfig fills the table with a fixed set of keys and default values.
 * parseProjectConfigFromConfigFile then reads a JSON array of VendorTag/Value objects into the
 * static vendorTagMap, taking the file under /sdcard first and the copy in the product etc/camera
 * directory second, and overwrites each default whose key appears there. Readers go through
 * getProjectConfig or getConfigMap, which wait on a shared ConditionVariable until
 * notifyInitialized opens it. The intended order is therefore fillDefaultConfig, then
 * parseProjectConfigFromConfigFile, then notifyInitialized, while readers may call at any time and
 * simply wait.
 */
package app.config;

import android.os.ConditionVariable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.util2.EngineerEnvironment;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only projectConfig belongs to an instance. vendorTagMap, configMap and initCondition are static,
 * so every instance reads the same vendor values, and one notifyInitialized call releases readers
 * waiting on any instance. projectConfig starts null and stays null until fillDefaultConfig runs
 * on that same instance.
 */
public class ConfigDataBase {
    /**
     * Starts null and is created only by fillDefaultConfig. parseProjectConfigFromConfigFile
     * changes values through Entry.setValue but never adds or removes keys, so after a load the
     * key set is still the one fillDefaultConfig wrote. getProjectConfig hands out this same
     * object rather than a copy, so callers see later resets and overrides, and anything they
     * write lands here too.
     */
    private HashMap projectConfig = null;
    private static final String TAG = "ConfigDataBase";
    /**
     * Computed once when the class is initialised. It ends with a slash so a bare file name can be
     * appended directly, as parseProjectConfigFromConfigFile does with configDir + configuration
     * to locate the product copy of the settings file.
     */
    public static final String configDir = EngineerEnvironment.getProductDirectory().getPath()
            + "/etc/camera/";
    private static final String vendorConfigDir =
            EngineerEnvironment.getVersionDirectory().getPath() + "/etc/camera/";
    /**
     * Bare file name with no extension. parseProjectConfigFromConfigFile looks for it inside
     * configDir, and the sdcard path below uses it twice, once as the folder and once as the file
     * inside it.
     */
    private static final String configuration = "engineer_camera_config";
    /**
     * Checked before the product copy in parseProjectConfigFromConfigFile. When a file exists here
     * and parses as a JSON array, it wins and the product copy is never opened.
     */
    private static final String configurationFilePath = "/sdcard/engineer_camera_config/" +
            configuration;
    /**
     * Written only by parseJson with type 0, and replaced as a whole on each such call rather than
     * merged. It stays null until the first call whose text parses as a JSON array, and
     * getVendorTagValue treats that null as no value for every key.
     */
    private static HashMap vendorTagMap = null;
    /**
     * Written only by parseJson with type 1, under the same replace-per-call rule as vendorTagMap.
     * Both calls made by parseProjectConfigFromConfigFile pass type 0, so that load path leaves
     * this map as it was.
     */
    private static HashMap configMap = null;
    /**
     * Created closed, so getProjectConfig blocks until notifyInitialized opens it. Nothing in this
     * class closes it again, so once it is open every later block call returns at once. Because
     * the field is static, a single open releases threads waiting through any instance.
     */
    private static ConditionVariable initCondition = new ConditionVariable();

    /**
     * Skips null and swallows every Throwable from close, Errors included. This means cleanup in
     * initConfigData can never replace the return value or exception that path has already chosen.
     * Calling it twice on the same stream is harmless, because Closeable.close has no effect on a
     * stream that is already closed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns null in two cases: when no type 0 parse has ever built the map, and when the tag is
     * simply absent from it. parseProjectConfigFromConfigFile takes that null to mean the default
     * stays. The String cast holds because parseJson stores only values obtained from getString.
     */
    public static String getVendorTagValue(String key) {
        if (vendorTagMap == null) {
            return null;
        }
        return (String) vendorTagMap.get(key);
    }

    // type 0 fills the vendor tag map, type 1 fills the key/value config map
    public static void parseJson(String json, int type) throws JSONException {
        // The constructor throws JSONException for text that is not a JSON array. That happens
        // before the map below is replaced, so an unparseable document leaves the previous map, or
        // null, in place, and the exception goes to the caller; initConfigData turns it into
        // false.
        JSONArray jsonArray = new JSONArray(json);
        int length = jsonArray.length();
        // A new map replaces the old one on each call, so a second call with the same type
        // discards every entry from the first. The initial capacity equals the element count; for
        // example, 150 elements give new HashMap(150). A type other than 0 or 1 creates no map,
        // and the loop below then stores nothing.
        if (type == 0) {
            vendorTagMap = new HashMap(length);
        } else if (type == 1) {
            configMap = new HashMap(length);
        }
        // Each element has its own try block, so a bad element is logged and skipped while the
        // rest still load. Bad means it is not an object or lacks the VendorTag/Key or Value
        // field. For [{"VendorTag":"a","Value":"1"},{"VendorTag":"b"}] only a→1 is stored, and the
        // call still returns normally, which initConfigData counts as success.
        for (int index = 0; index < length; index++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(index);
                if (type == 0) {
                    String vendorTag = jsonObject.getString("VendorTag");
                    String value = jsonObject.getString("Value");
                    // When a tag appears more than once, the later element wins, because put
                    // overwrites the earlier value.
                    vendorTagMap.put(vendorTag, value);
                    Logger.debug(TAG, "parseJson, vendorTag: " + vendorTag + ", value: " + value);
                } else if (type == 1) {
                    String key = jsonObject.getString("Key");
                    String value = jsonObject.getString("Value");
                    // Same rule for the key/value map: put overwrites, so the last occurrence of a
                    // repeated key is the one kept.
                    configMap.put(key, value);
                    Logger.debug(TAG, "parseJson, key: " + key + ", value: " + value);
                }
            } catch (JSONException e) {
                // Logging here and continuing with the next index is what makes a partly malformed
                // file still count as loaded. parseProjectConfigFromConfigFile then skips its
                // fallback file.
                Logger.error(TAG, "parseJson, e: " + e.getMessage());
            }
        }
    }

    /**
     * Uses no instance state. Returns true only for a path that exists and is not a directory. It
     * does not test read permission, so initConfigData can still fail to open a file that passes
     * this check, and it then returns false.
     */
    public boolean checkConfigureJsonFileExist(String path) {
        Logger.debug(TAG, "checkConfigureJsonFileExist, path: " + path);
        File file = new File(path);
        // exists() is checked first, so a missing path returns false without calling isDirectory.
        return file.exists() && !file.isDirectory();
    }

    /**
     * Waits with no timeout until notifyInitialized has opened the static condition, then returns
     * the live map itself. The result is null if the condition was opened before fillDefaultConfig
     * ever ran on this instance.
     */
    public HashMap getProjectConfig() {
        initCondition.block();
        return this.projectConfig;
    }

    /**
     * The same live map as getProjectConfig, typed for iterating its keys.
     */
    public HashMap<String, Object> getConfigMap() {
        // Converting the raw HashMap to HashMap<String, Object> is unchecked. It holds for entries
        // written by this class, because every put here uses String keys and String values. The
        // call waits exactly as getProjectConfig does.
        return getProjectConfig();
    }

    /**
     * Reads the whole file at path into memory and passes it to parseJson with the given type.
     * Returns true once parseJson returns, even if it skipped bad elements. Returns false when the
     * file cannot be opened or read, yields no bytes, or is not a JSON array. RuntimeExceptions
     * and Errors are not turned into false; the stream is closed and they propagate.
     */
    public boolean initConfigData(String path, int type) {
        Logger.debug(TAG, "initConfigData, path: " + path + ", type: " + type);
        // Stays null until one of the inner catches copies the opened stream into it. So when the
        // constructor itself fails, the outer catches have nothing to close. When an inner catch
        // rethrows, the outer catch closes the stream a second time, which has no effect.
        FileInputStream inputStream = null;
        try {
            // A missing or unopenable path throws FileNotFoundException here. Control then goes
            // straight to the outer catch, which logs and returns false.
            FileInputStream openedStream = new FileInputStream(path);
            try {
                // The buffer is sized from available() and filled by a single read call. For an
                // empty file, available() is 0, the buffer has length 0 and read returns 0. The
                // else branch then logs and returns false without touching vendorTagMap.
                byte[] buffer = new byte[openedStream.available()];
                boolean parsed = false;
                if (openedStream.read(buffer) > 0) {
                    // Decoded explicitly as UTF-8, so the result does not depend on the platform
                    // default charset.
                    String jsonData = new String(buffer, StandardCharsets.UTF_8);
                    // A JSONException thrown here comes only from the top-level array parse,
                    // because parseJson catches per-element failures itself.
                    parseJson(jsonData, type);
                    parsed = true;
                } else {
                    Logger.error(TAG, "initConfigData, read buffer error");
                }
                // There is no finally block, so the normal path closes the stream here, and each
                // catch below closes it on its own path.
                closeQuietly(openedStream);
                return parsed;
            } catch (FileNotFoundException e) {
                inputStream = openedStream;
                Logger.error(TAG, "initConfigData, e1: " + e.getMessage());
                closeQuietly(inputStream);
                return false;
            } catch (IOException e) {
                inputStream = openedStream;
                Logger.error(TAG, "initConfigData, e2: " + e.getMessage());
                closeQuietly(inputStream);
                return false;
            } catch (JSONException e) {
                inputStream = openedStream;
                Logger.error(TAG, "initConfigData, e3: " + e.getMessage());
                closeQuietly(inputStream);
                return false;
            } catch (Throwable th) {
                inputStream = openedStream;
                closeQuietly(inputStream);
                throw th;
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, "initConfigData, e1: " + e.getMessage());
            closeQuietly(inputStream);
            return false;
        } catch (IOException e) {
            Logger.error(TAG, "initConfigData, e2: " + e.getMessage());
            closeQuietly(inputStream);
            return false;
        } catch (Throwable th) {
            closeQuietly(inputStream);
            throw th;
        }
    }

    public void notifyInitialized() {
        // Opening is idempotent, so calling this more than once does no harm. It checks nothing
        // about projectConfig, so readers are released whether or not the table has been filled.
        initCondition.open();
        Logger.debug(TAG, "initialized, ConfigDataBaseInitialize open");
    }

    /**
     * Resets this instance's table to the built-in defaults. The keys put here are the complete
     * set a vendor file can change: a tag in the file with no matching key here is never looked up
     * or copied. Running this after a load throws away every vendor value until
     * parseProjectConfigFromConfigFile runs again.
     */
    public void fillDefaultConfig() {
        if (this.projectConfig == null) {
            // An existing map is reused rather than replaced, so references already handed out
            // through getProjectConfig see the reset values.
            this.projectConfig = new HashMap();
        }
        // Clearing first means keys that callers added through the returned map do not survive a
        // reset.
        this.projectConfig.clear();
        // Every value is a String, including numbers, decimals and lists, and this class never
        // parses any of them, so each reader converts its own. A vendor override must spell its
        // VendorTag exactly like the key here, because parseProjectConfigFromConfigFile matches by
        // exact map lookup.
        this.projectConfig.put("com.oplus.engineercamera.configure.platform.mtk.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.file.observer.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.single.flash.light.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.macro.single.flash.light.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.flash.light.front.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.flash.light.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.camera.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.camera.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.back.camera.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.camera.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.flash.light.test.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.polaris.calibration.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.polaris.dual.calibration.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.new.triple.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.new.triple.verificate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.focus.motor.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.ois_still.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.ois_vibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.ois_sr.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.ois_still.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.ois_vibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.ois_sr.support", "0");
        // Numeric settings are kept as decimal text such as "10" or "0.7". Nothing here checks
        // their range, and a vendor value replaces them as given, whatever text it holds.
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.sr.thresh", "10");
        this.projectConfig.put("com.oplus.engineercamera.configure.tele.ois.sr.thresh", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.ois.center.point.thresh", "100");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.ois.center.point.thresh", "200");
        this.projectConfig.put("com.oplus.engineercamera.configure.pdaf.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.focus.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.focus.aging.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.new.laser.focus.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.focus.xtalk.rate", "0.7");
        this.projectConfig.put("com.oplus.engineercamera.configure.new.laser.focus.min.xtalk.rate", "0.6");
        this.projectConfig.put("com.oplus.engineercamera.configure.new.laser.focus.max.xtalk.rate", "80");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.ois.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.eis.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.aperture.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.depth.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.tof.verificate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.dual.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.dual.calibrate.display.wifi", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.dual.calibrate.write.eeprom.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.dual.verificate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.dual.calibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.dual.verificate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.zoom.loop.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.triple.single.cal.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.triple.single.ver.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.single.cal.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.single.ver.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.triple.cal.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.triple.ver.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.cal.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.ver.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.slant.vertical.algo.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.cal.volume.button.capture.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.rear.iso", "100");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.second.rear.iso", "500");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.third.rear.iso", "300");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.rear.exposure.time", "10000000");
        // Size values are two integers joined by a lowercase x, such as "4000x3000". A vendor
        // value is copied as given, so an override must keep the same form for whatever code
        // parses it.
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.rear.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.second.rear.size", "2304x1728");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.second.rear.distortion.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.third.rear.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.first.front.size", "3656x2740");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.second.front.size", "3264x2448");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.rear.exposuretime", "24000000");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.second.rear.exposuretime", "30000000");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.third.rear.exposuretime", "42000000");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.rear.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.second.rear.size", "3264x2448");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.third.rear.size", "4000x3000");
        // A list of four numbers separated by commas without spaces, stored as one string.
        this.projectConfig.put("com.oplus.engineercamera.configure.aftersale.chart.size.array", "143,320,943,1120");
        this.projectConfig.put("com.oplus.engineercamera.configure.triple.calibrate.aftersale.focus.lens", "3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.dual.calibrate.aftersale.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.triple.calibrate.aftersale.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.efficiency.triple.calibrate.aftersale.extention.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.dual.calibrate.aftersale.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.flash.light.calibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.microscope.flash.light.calibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.supervideo.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.preview.size", "1440x1080");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.raw.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.master.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.wide.size", "3264x2448");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.tele.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.sat.zoom.input.size", "4000x3000");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.dualcam.calibrate.aftersale.support", "0");
        // This list has a space after each comma, while the .selected list on the next put has
        // none. Both are stored exactly as written, since this class neither splits nor trims. The
        // list holds twenty entries, from 0 to 0.95 in steps of 0.05.
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.sfr.fov.selected", "0,0.25,0.3,0.4,0.6,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.sfr.offset", "0,0");
        // Counts such as this are plain text like the rest; "21" stays the two-character string
        // until a reader converts it.
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.near.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.far.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.sfr.crop.size", "400");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.sfr.fov.selected", "0,0.3,0.5,0.7,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.sfr.offset", "0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.near.sfr.roi.count", "19");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.far.sfr.roi.count", "19");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.sfr.crop.size", "300");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sfr.fov.selected", "0,0.25,0.3,0.4,0.6,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sfr.offset", "0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.near.sfr.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.near.sfr.zoom.second.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.far.sfr.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.far.sfr.zoom.second.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sfr.crop.size", "400");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sfr.zoom.second.value", "2.0");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sfr.fov.selected", "0,0.25,0.3,0.4,0.6,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sfr.offset", "0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.near.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sfr.far.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sfr.crop.size", "400");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.sfr.fov.selected", "0,0.25,0.3,0.4,0.6,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.sfr.offset", "0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.macro.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.mid.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.near.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.far.sfr.roi.count", "21");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.sfr.crop.size", "400");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.sfr.fov",
                "0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 0.95");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.sfr.fov.selected", "0,0.25,0.3,0.4,0.6,0.8");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.sfr.offset", "0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.near.sfr.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.far.sfr.roi.count", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.sfr.crop.size", "400");
        this.projectConfig.put("com.oplus.engineercamera.configure.triple.calibrate.aftersale.forbid", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.state.verify.result.camera.type", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.new.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.ois.new.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.dual.physicalid.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.dualcam.calibrate.rear.wide.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.dualcam.calibrate.rear.tele.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.dualcam.calibrate.front.wide.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.autotest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.autotest.flash.light.calibrate.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.autotest.whiteboard.test.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.macro.autotest.single.flash.light.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.test.plan.preview.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.threshold_fov_00", "65000");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.threshold_fov_05", "45000");
        this.projectConfig.put("com.oplus.engineercamera.configure.improved.dual.calibrate.algo.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.auto.capture.when.focused.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.two.angles.capture.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.save.raw.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.portrait.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.portrait.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.portrait.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.portrait.mono1.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.portrait.mono2.camera.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.portrait.mono1.physicalid.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.autotest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.force.operation.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.main.sencond.thresholds", "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.main.third.thresholds", "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.main.sencond.thresholds", "3.0,3.0,3.0,8.0,11.0,12.0,32.0,42.0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.chart.params", "19x14x20");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.whiteboard.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.particle.detect.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.focus.agingtest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.debugmode", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.near.spatialfrequency", "10");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.rear.far.spatialfrequency", "10");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.near.spatialfrequency", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.rear.far.spatialfrequency", "11");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.spatialfrequency", "12");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.near.zoom.second.spatialfrequency", "12");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.spatialfrequency", "12");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.third.rear.far.zoom.second.spatialfrequency", "12");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.near.spatialfrequency", "13");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.fourth.rear.far.spatialfrequency", "13");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.macro.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.mid.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.macro.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.mid.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.macro.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.mid.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.macro.spatialfrequency", "14");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.mid.spatialfrequency", "14");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.near.spatialfrequency", "14");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.front.far.spatialfrequency", "14");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.near.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.far.roi.width", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.near.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.far.roi.height", "32");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.boxnum", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.binarythreshold", "50");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.near.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.far.fieldspec", "0,0,0,0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.near.spatialfrequency", "15");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.second.front.far.spatialfrequency", "15");
        // Some keys default to an empty string rather than being left out. A lookup on them
        // therefore returns a String instead of null, and because the key exists, a vendor value
        // for it still replaces the default.
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.secondsupply.sensorname", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibration.rear_2nd.size", "4624x3472");
        this.projectConfig.put("com.oplus.engineercamera.configure.calibrate.second.rear_2nd.size", "3328x2496");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.rear_2nd.size", "4624x3472");
        this.projectConfig.put("com.oplus.engineercamera.configure.ae.sync.second.rear_2nd.size", "4624x3472");
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.range", "10350,16300,6650,12600");
        this.projectConfig.put("com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.range", "10350,16300,6650,12600");
        this.projectConfig.put("com.oplus.engineercamera.configure.main.ois.vibrate.calibrate.golden.vcm.gain", "-1,-1");
        this.projectConfig.put("com.oplus.engineercamera.configure.ois.vibrate.calibrate.gain.step", "350");
        this.projectConfig.put("com.oplus.engineercamera.configure.tele.ois.vibrate.calibrate.gain.step", "350");
        this.projectConfig.put("com.oplus.engineercamera.configure.main.ois.vibrate.calibration.its.preview.size", "4096x2304");
        this.projectConfig.put("com.oplus.engineercamera.configure.tele.ois.vibrate.calibration.its.preview.size", "4096x2304");
        this.projectConfig.put("com.oplus.engineercamera.configure.platform.use.raw12", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.sfr.zoom.second.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.camera.sfr.macro.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.wpe.ut.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.rear.fullsize.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.fullsize.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.rear.fullsize", "8192x6144");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.fullsize", "8192x6144");
        this.projectConfig.put("com.oplus.engineercamera.configure.aftersale.rear.dual.calibration.use.goldenbin", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.portrait.bokeh.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.calibrate.distance.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.calibrate.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.laser.distance.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.qr.code.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.camera.tvline.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.camera.tvline.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.camera.info.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.gallery.open.provider.path", "com.open.gallery.smart.provider");
        this.projectConfig.put("com.oplus.engineercamera.configure.efficiency.triple.calibration.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.efficiency.triple.verificate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.eeprom.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.eeprom.checksum.items.address", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.sensorname.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.rear.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.front.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.sensorname.information", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.rear.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.fourth.rear.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.first.front.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.serial.number.information.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.set.distance.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.rear.need.distortion", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.ls.sr.thresh", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.ss.sr.thresh", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.ls_ss.sr.thresh", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.rz.sr.thresh", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.rotation.algorithm.magnification", "0.7");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.rolling.algorithm.magnification", "0.7");
        // One value split across two source lines; the two literals join into a single string of
        // eight comma-separated numbers.
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.still.off.thresh",
                "4.0,110.0,140.0,40.0,60.0,180.0,220.0,1.2");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.step", "10,5,10,5,20");
        this.projectConfig.put("com.oplus.engineercamera.configure.double.ois.range", "50,10,50,10,200");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.fpn.algo.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.dsnu.algo.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.dpc.algo.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.tn.algo.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.n78.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.darknoise.lowbrightness.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.multi.darknoise.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorertest.agingtest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorertest.producttest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.agingtest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.producttest.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.mipi.front.notbypass.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.mipi.second.front.notbypass.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.mipi.rear.notbypass.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.mipi.second.rear.notbypass.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.mipi.third.rear.notbypass.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.maskSize", "5");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.minBlackAreaNum", "35");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.minBlackBlockNum", "20");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.minBlackBlockSize", "2800");
        this.projectConfig.put("com.oplus.engineercamera.configure.microscope.maxBlackBlockSize", "4800");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.af.auto.algo.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.ois.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.defocus.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.whiteboard.raw.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.dual.calibration.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.dual.verification.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.efficiency.triple.calibration.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.efficiency.triple.verificate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.triple.calibrate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.triple.verificate.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.flash.algo.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.flash.environment.check.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.its.camera.multi.whiteboard.support", "0");
        // Lists like these have no fixed length: the defaults range from one entry to eight. Their
        // element count is set only by the string given here or by the vendor override.
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.front.bypass.mipi.sensormode", "0,1,2,4");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.second.front.bypass.mipi.sensormode", "0,1");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.rear.bypass.mipi.sensormode", "0,1,3,5,7,8,9,11");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.second.rear.bypass.mipi.sensormode", "0,1,2,5,6,11");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.third.rear.bypass.mipi.sensormode", "0,3,5,6");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.front.notbypass.mipi.sensormode", "7,8");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.second.front.notbypass.mipi.sensormode", "2");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.rear.notbypass.mipi.sensormode", "15,18,20,21");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.second.rear.notbypass.mipi.sensormode", "13");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.third.rear.notbypass.mipi.sensormode", "13");
        this.projectConfig.put("com.oplus.engineercamera.configure.front.camera.bypass.preview.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.second.front.camera.bypass.preview.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.rear.camera.bypass.preview.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.secend.rear.camera.bypass.preview.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.third.rear.camera.bypass.preview.support", "1");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.awb.calibration.test.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorercamera.blurred.screen.detect.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.sfr.demosaic.method.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.config.explorer.camera.product.test.testTime", "1000");
        this.projectConfig.put("com.oplus.engineercamera.configure.folding.type.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.folding.type", "0");
        // Stored as the six-character string "000000" rather than a number, so its leading zeros
        // are kept.
        this.projectConfig.put("com.oplus.engineercamera.configure.not.explorer.item.in.high.temp.aging", "000000");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorer.in.high.temp.aging.no.preview", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.explorer.one.setting.mipi", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.arcsoft.decline.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.cellular.wifi.antiinterference.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.front.mipi.sensormode", "0,1");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.second.front.mipi.sensormode", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.rear.mipi.sensormode", "0,1");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.second.rear.mipi.sensormode", "0,1");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.third.rear.mipi.sensormode", "0,1");
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.front.mipi.sensormode", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.second.front.mipi.sensormode", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.rear.mipi.sensormode", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.second.rear.mipi.sensormode", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.third.rear.mipi.sensormode", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.bandselect.default", "N78");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.powerdefault", "5,77,7,2200,5,78,7,2200");
        // The same ten-number default is repeated for each camera position under its own key, so
        // each can be overridden on its own.
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.first.front.camera.txparam.default",
                "1,5,77,7,1,2100,1,1,1,20000");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.second.front.camera.txparam.default",
                "1,5,77,7,1,2100,1,1,1,20000");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.first.rear.camera.txparam.default",
                "1,5,77,7,1,2100,1,1,1,20000");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.second.rear.camera.txparam.default",
                "1,5,77,7,1,2100,1,1,1,20000");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.third.rear.camera.txparam.default",
                "1,5,77,7,1,2100,1,1,1,20000");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.durationtime", "5000");
        this.projectConfig.put("com.oplus.engineercamera.configure.camera.type.list", "");
        this.projectConfig.put("com.oplus.engineercamera.configure.spectrumsensor.checksum.support", "0");
        this.projectConfig.put("com.oplus.engineercamera.configure.antiinterference.wifi.powerdefault",
                "2427,20,2457,20,5320,20,5745,20");
        // Last default. A key added to this method becomes open to vendor override without further
        // change, because parseProjectConfigFromConfigFile walks whatever keys this method leaves
        // in the map.
        this.projectConfig.put("com.oplus.engineercamera.configure.wifi.antiinterference.need.reboot", "0");
    }

    // Returns 0 on success, 1 if the sdcard configuration failed to parse but the
    // product configuration was loaded, 2 if no configuration could be loaded.
    public int parseProjectConfigFromConfigFile() {
        // loaded tracks whether the most recent file attempt succeeded. result records only the
        // case where the sdcard file was present but failed, and the early return of 2 can
        // override it.
        boolean loaded;
        int result = 0;
        // Cases traced: sdcard file present and parsed → 0, with the product file never read.
        // sdcard present but failed, product parsed → 1. sdcard absent, product parsed → 0.
        // Neither loaded → 2, even when result had already been set to 1.
        if (checkConfigureJsonFileExist(configurationFilePath)) {
            // Both files are parsed as type 0, so they must hold VendorTag/Value objects. A file
            // of Key/Value objects would have every element skipped, yet it would still count as
            // loaded, so the defaults stay unchanged and no fallback is tried.
            loaded = initConfigData(configurationFilePath, 0);
            if (!loaded) {
                result = 1;
            }
        } else {
            loaded = false;
        }
        if (!loaded) {
            // The product copy is tried after any sdcard failure. That includes an empty sdcard
            // file and one whose text is not a JSON array, not only a missing one.
            if (checkConfigureJsonFileExist(configDir + configuration)) {
                loaded = initConfigData(configDir + configuration, 0);
            } else {
                loaded = false;
            }
            // Returning here skips the copy loop, so projectConfig keeps whatever it held before
            // the call; after fillDefaultConfig, that is the defaults.
            if (!loaded) {
                Logger.error(TAG, "parseProjectConfigFromConfigFile, no configure file, so return");
                return 2;
            }
        }
        // Requires fillDefaultConfig to have run on this instance first, or projectConfig is null
        // here. Values are replaced through Entry.setValue, which does not structurally modify the
        // HashMap, so reading and updating in one pass does not disturb the iteration.
        for (Map.Entry entry : (Set<Map.Entry>) this.projectConfig.entrySet()) {
            String key = (String) entry.getKey();
            // At this point vendorTagMap was rebuilt by the load that just succeeded. A key
            // missing from it gives null here, and that key keeps its default.
            String vendorTagValue = getVendorTagValue(key);
            Logger.debug(TAG, "parseProjectConfigFromConfigFile, key: " + key + ", value: " +
                    vendorTagValue);
            if (vendorTagValue != null) {
                // For example, a file element whose VendorTag equals one of the keys above and
                // whose Value is "0" turns that key's default of "1" into "0".
                entry.setValue(vendorTagValue);
            } else {
                Logger.debug(TAG, "parseProjectConfigFromConfigFile, configure lack of:" + key);
            }
        }
        // Reaching this line means one of the two files loaded, so the result is 0 or 1. This
        // method does not call notifyInitialized, so readers stay blocked until that is called
        // separately.
        return result;
    }
}
