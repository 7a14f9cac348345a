/*
 * Talks to the engineer hardware service over AIDL and reaches every remote call through
 * reflection on the IEngineer Stub class. init() fetches the service binder, wraps it into a proxy
 * with the Stub's asInterface, and registers an AidlDeathRecipient that nulls halProxy when the
 * binder dies. Each operation checks halProxy, looks up the remote method by name and parameter
 * types, and invokes it on the proxy. If there is no proxy, or any exception occurs, the operation
 * logs and returns its default: -1, null or false.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.ServiceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import app.log.Logger;

@SuppressLint("PrivateApi")
class AidlEngineerHal implements EngineerHal {
    /**
     * Shared with AidlDeathRecipient, which resets it to null. While it is null, every operation
     * returns its default and init() attempts a new connection.
     */
    Object halProxy = null;

    AidlEngineerHal() {

    }

    @Override
    public int saveDataToVendorFile(String path, byte[] data, boolean append) {
        int ret = -1;
        try {
            if (Objects.nonNull(halProxy)) {
                Logger.error("EngineerHalHelperByAidl", "saveDataToVendorFile path : " + path + ", data.length: " + data.length);
                Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
                Method md = cls.getMethod("saveDataToVendorFile", new Class[]{String.class, byte[].class, Boolean.TYPE});
                // append is passed as a boxed Boolean, which reflection matches to the primitive
                // boolean parameter. The Integer result is then unboxed.
                ret = (int) (Integer) md.invoke(halProxy, new Object[]{path, data, append});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "saveDataToVendorFile exception caught: " + e);
        }
        return ret;
    }

    @Override
    public String queryEngineerPersistData(String path, String name) {
        String ret = null;
        try {
            if (Objects.nonNull(halProxy)) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
                Method md = cls.getMethod("queryEngineerPersistData", new Class[]{String.class, String.class});
                ret = (String) md.invoke(halProxy, new Object[]{path, name});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "queryEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public boolean saveEngineerPersistData(String path, String name, String content) {
        boolean ret = false;
        try {
            if (Objects.nonNull(halProxy)) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
                Method md = cls.getMethod("saveEngineerPersistData", new Class[]{String.class, String.class, String.class});
                ret = (boolean) (Boolean) md.invoke(halProxy, new Object[]{path, name, content});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "saveEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public byte[] readVendorFile(String path) {
        byte[] ret = null;
        try {
            if (Objects.nonNull(halProxy)) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
                Method md = cls.getMethod("readVendorFile", new Class[]{String.class});
                ret = (byte[]) md.invoke(halProxy, new Object[]{path});
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "readVendorFile, error: " + e);
        }
        return ret;
    }

    @Override
    public ArrayList listEngineerPersistData(String path) {
        ArrayList ret = null;
        try {
            if (Objects.nonNull(halProxy)) {
                Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
                Method md = cls.getMethod("listEngineerPersistData", new Class[]{String.class});
                // The remote side returns a String[], which is copied into an ArrayList. A null
                // array leaves the result null.
                String[] array = (String[]) md.invoke(halProxy, new Object[]{path});
                if (Objects.nonNull(array)) {
                    ret = new ArrayList(array.length);
                    Collections.addAll(ret, array);
                }
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "listEngineerPersistData, error: " + e);
        }
        return ret;
    }

    @Override
    public boolean init() {
        // An existing proxy is reused, so calling init() before each operation only does work
        // after a death or a failed attempt.
        if (Objects.nonNull(halProxy)) {
            return true;
        }
        try {
            Class cls = Class.forName("vendor.oplus.hardware.engineer.IEngineer$Stub");
            Method md = cls.getMethod("asInterface", new Class[]{IBinder.class});
            // A null binder skips setup, and init() then returns false without throwing.
            IBinder binder = ServiceManager.getService("vendor.oplus.hardware.engineer.IEngineer/default");
            if (Objects.nonNull(binder)) {
                // asInterface is static, so invoke ignores its receiver argument. The proxy is
                // stored before linking, so if linkToDeath throws, the catch below clears it.
                halProxy = md.invoke(cls, new Object[]{binder});
                binder.linkToDeath(new AidlDeathRecipient(this), 0);
                return true;
            }
        } catch (Exception e) {
            Logger.error("EngineerHalHelperByAidl", "init, error: " + e);
            halProxy = null;
        }
        return false;
    }
}
