/*
 * Talks to the engineer hardware service over HIDL and reaches each call through reflection on the
 * V1_0 IEngineer interface. init() gets the proxy from the static getService and links the single
 * deathRecipient, so the proxy is nulled when the service dies. Each operation checks the proxy,
 * looks up the method by name and parameter types, and invokes it. If there is no proxy, or any
 * exception occurs, the operation logs and returns -1, null or false. Byte payloads travel as an
 * ArrayList of Byte, converted with the EngineerHalHelper helpers.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.os.IHwBinder;

import java.lang.reflect.Method;
import java.util.ArrayList;

import app.log.Logger;

@SuppressLint("PrivateApi")
class HidlEngineerHal implements EngineerHal {
    /**
     * Set by init() and reset to null by HidlDeathRecipient. While it is null, each operation
     * returns its default.
     */
    Object hidlProxy = null;
    /**
     * Each object creates one recipient instance and reuses it every time init() links again.
     */
    private final HidlDeathRecipient deathRecipient = new HidlDeathRecipient(this);

    HidlEngineerHal() {
    }

    @Override
    public int saveDataToVendorFile(String path, byte[] data, boolean append) {
        int ret = -1;
        try {
            if (hidlProxy != null) {
                Logger.error("EngineerHalHelperByHidl", "saveDataToVendorFile path : " + path + ", data.length: " + data.length);
                Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
                Method md = cls.getMethod("saveDataToVendorFile", new Class[]{String.class, ArrayList.class, Boolean.TYPE});
                // bytesToList turns an empty array into null, so an empty payload reaches the
                // service as a null list.
                ret = (int) (Integer) md.invoke(hidlProxy, new Object[]{path, EngineerHalHelper.bytesToList(data), append});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "saveDataToVendorFile exception caught: " + e);
        }
        return ret;
    }

    @Override
    public String queryEngineerPersistData(String path, String name) {
        String ret = null;
        try {
            if (hidlProxy != null) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
                Method md = cls.getMethod("queryEngineerPersistData", new Class[]{String.class, String.class});
                ret = (String) md.invoke(hidlProxy, new Object[]{path, name});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "queryEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public boolean saveEngineerPersistData(String path, String name, String content) {
        boolean ret = false;
        try {
            if (hidlProxy != null) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
                Method md = cls.getMethod("saveEngineerPersistData", new Class[]{String.class, String.class, String.class});
                ret = (boolean) (Boolean) md.invoke(hidlProxy, new Object[]{path, name, content});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "saveEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public byte[] readVendorFile(String path) {
        byte[] ret = null;
        try {
            if (hidlProxy != null) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
                Method md = cls.getMethod("readVendorFile", new Class[]{String.class});
                // A null or empty list from the service comes back as a null array.
                ret = EngineerHalHelper.listToBytes((ArrayList) md.invoke(hidlProxy, new Object[]{path}));
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "readVendorFile, error: " + e);
        }
        return ret;
    }

    @Override
    public ArrayList listEngineerPersistData(String path) {
        ArrayList ret = null;
        try {
            if (hidlProxy != null) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
                Method md = cls.getMethod("listEngineerPersistData", new Class[]{String.class});
                ret = (ArrayList) md.invoke(hidlProxy, new Object[]{path});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "listEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public boolean init() {
        // Returns early while a proxy exists, so calling init() before every operation only
        // reconnects after a death or a failed attempt.
        if (hidlProxy != null) {
            return true;
        }
        try {
            Class cls = Class.forName("vendor.oplus.hardware.engineer.V1_0.IEngineer");
            Method md = cls.getMethod("getService", new Class[0]);
            hidlProxy = md.invoke(cls, new Object[0]);
            if (hidlProxy != null) {
                // linkToDeath is looked up on the interface and invoked on the proxy with cookie
                // 0. If it throws, the catch clears the proxy and init() returns false.
                cls.getMethod("linkToDeath", new Class[]{IHwBinder.DeathRecipient.class, long.class}).invoke(hidlProxy, new Object[]{deathRecipient, 0});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByHidl", "init, error: " + e);
            hidlProxy = null;
            return false;
        }
        return true;
    }
}
