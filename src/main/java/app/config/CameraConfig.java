/*
 * Gives static access to project configuration strings held by a lazily created ConfigDataBase.
 * Each getter first calls ensureInitialized, then parses the string for its key into a boolean,
 * number, array, Rect or Size. A missing key gives a fixed fallback for each getter. Whether a
 * malformed value returns the fallback or throws differs from getter to getter.
 */
package app.config;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Size;

import java.lang.reflect.Array;
import java.util.HashMap;

import app.log.Logger;

public class CameraConfig {

  private static String TAG = "CameraConfig";
  private static ConfigDataBase store;

  /**
   * config store, make sure at least initialized as default config
   */
  public static ConfigDataBase getStore() {
    ensureInitialized();
    return store;
  }

  public static boolean getBoolean(String key) {
    ensureInitialized();
    byte value = 0;
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig && projectConfig.containsKey(key)) {
      try{
        // Parsed as a byte, so "1" is true and "0" or "-1" is false; "true" or "200" fails to
        // parse and gives false after logging.
        value = Byte.parseByte((String) projectConfig.get(key));
      }
      catch (Exception e){
        Logger.error(TAG, "getConfigBooleanValue, key: " + key +", value: " + (String) projectConfig.get(key), e);
        return false;
      }
      if (value > 0) {
        return true;
      } else
        return false;
    } else {
      return false;
    }

  }

  public static float[] getFloatArray(String key) {
    ensureInitialized();
    if (null != store.getProjectConfig() && store.getProjectConfig().containsKey(key) && null != store.getProjectConfig().get(key)) {
      String value = (String) store.getProjectConfig().get(key);
      // Float.parseFloat trims each item but errors are not caught: "1.5, 2" gives {1.5f, 2.0f},
      // while "1.5,a" throws NumberFormatException.
      String[] values = value.split(",");
      int l = values.length;
      float[] ret = new float[l];
      for (int i = 0; i < l; i++) {
        ret[i] = Float.parseFloat(values[i]);
      }
      return ret;
    } else {
      return null;
    }
  }

  public static float getFloat(String key) {
    ensureInitialized();
    // Only a missing key yields 0; a present value that fails to parse throws.
    if (null != (store.getProjectConfig()) && store.getProjectConfig().containsKey(key)) {
      String val = (String) store.getProjectConfig().get(key);
      return Float.parseFloat(val);
    } else
      return (float)0.0;
  }

  public static float getFloatOrDefault(String key, float defaultVal) {
    ensureInitialized();
    if (null != (store.getProjectConfig()) && store.getProjectConfig().containsKey(key)) {
      String val = (String) store.getProjectConfig().get(key);
      return Float.parseFloat(val);
    } else
      return defaultVal;
  }

  public static int[] getIntArray(String key) {
    ensureInitialized();
    if (null != store.getProjectConfig() && store.getProjectConfig().containsKey(key) && null != store.getProjectConfig().get(key)) {
      String value = (String) store.getProjectConfig().get(key);
      String[] values = value.split(",");
      try {
        int l = values.length;
        int ret[] = new int[l];
        for (int i = 0; i < l; i++) {
          // Integer.parseInt does not trim, so "1, 2" fails on " 2" and the whole result becomes
          // null.
          ret[i] = Integer.parseInt(values[i]);
        }
        return ret;
      } catch (NumberFormatException e) {
        Logger.warn(TAG, "getConfigIntArrayValue, parse int error, return null");
        return null;
      }
    } else
      return null;
  }

  public static int getInt(String key) {
    ensureInitialized();
    int ret = -1;
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig && projectConfig.containsKey(key)) {
      // A missing key gives -1, the same as a stored "-1"; parse errors propagate to the caller.
      ret = Integer.parseInt((String) projectConfig.get(key));
    }
    return ret;
  }

  public static float[][] getFloatMatrix(String key) {
    ensureInitialized();
    float[][] ret = null;
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig && projectConfig.containsKey(key)) {
      String val = (String) projectConfig.get(key);
      if (!TextUtils.isEmpty(val)) {
        String[] valSplitArry = val.split(",");
        if (valSplitArry != null) {
          // Values are read in pairs into an n-by-2 array. For example, "1,2,3,4,5" gives 5/2 = 2
          // rows, {1,2} and {3,4}, and the trailing 5 is dropped. An empty value or a missing key
          // returns null.
          ret = (float[][]) Array.newInstance(float.class, valSplitArry.length / 2, 2);
          int i;
          for (int idx = 0; idx < ret.length; idx++) {
            i = idx;
            ret[idx][0] = Float.parseFloat(valSplitArry[i * 2 + 0]);
            ret[idx][1] = Float.parseFloat(valSplitArry[i * 2 + 1]);
          }
        }
      }
    }
    return ret;
  }

  public static Rect getRect(String key) {
    ensureInitialized();
    Rect ret = new Rect(0, 0, 0, 0);
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig && projectConfig.containsKey(key)) {
      String val = (String) projectConfig.get(key);
      String[] valSplitArry = null;
      if (!TextUtils.isEmpty(val)) {
        valSplitArry = val.split(",");
        // Needs exactly four integers, in the order left, top, right, bottom, such as
        // "0,0,640,480". Any other count, or a bad number, leaves the 0,0,0,0 rect.
        if (valSplitArry != null && valSplitArry.length == 4) {
          try {
            ret = new Rect(Integer.parseInt(valSplitArry[0]), Integer.parseInt(valSplitArry[1]),
                Integer.parseInt(valSplitArry[2]), Integer.parseInt(valSplitArry[3]));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return ret;
  }

  public static Size getSize(String key) {
    ensureInitialized();
    Size ret = new Size(0, 0);
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig && projectConfig.containsKey(key)) {
      try {
        String val = (String) projectConfig.get(key);
        // Expects a lowercase x between width and height, such as "1920x1080". An uppercase X, a
        // missing part or a bad number falls through to Size(0, 0).
        String[] valSplitArry = val.split("x");
        return new Size(Integer.parseInt(valSplitArry[0]), Integer.parseInt(valSplitArry[1]));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  public static String[] getStringArray(String key) {
    ensureInitialized();
    if (null != store.getProjectConfig() && store.getProjectConfig().containsKey(key)
        && null != store.getProjectConfig().get(key)) {
      String value = (String) store.getProjectConfig().get(key);
      // Items are not trimmed, and String.split drops trailing empty items, so "a,b," gives two
      // elements.
      String[] values = value.split(",");
      return values;
    } else
      return null;
  }

  public static String getString(String key) {
    ensureInitialized();
    String ret = null;
    HashMap projectConfig = store.getProjectConfig();
    if (null != projectConfig) {
      ret = (String) projectConfig.get(key);
    }
    return ret;
  }

  /**
   * Synchronized so that concurrent first calls create and fill the store only once. Only the
   * initializing call returns the config-file parse code; every later call returns 0.
   */
  public synchronized static int ensureInitialized() {
    int rc = 0;
    if (store == null) {
      Logger.info(TAG, "initialize");
      store = new ConfigDataBase();
      store.fillDefaultConfig();
      rc = store.parseProjectConfigFromConfigFile();
      store.notifyInitialized();
    }
    return rc;
  }
}
