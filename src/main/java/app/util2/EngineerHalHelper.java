/*
 * Gives static access to the engineer HAL and picks an implementation once, when the class loads.
 * It uses the AIDL one if its init() succeeds; otherwise it uses the HIDL one, whose first
 * connection attempt comes on the first call. Every public operation calls init() first, so a
 * proxy lost when the service dies is fetched again. init's result is not checked, so if the proxy
 * is still missing, the call returns the implementation's default. The class also converts between
 * byte arrays and lists of Byte for the HIDL implementation.
 */
package app.util2;

import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

public class EngineerHalHelper {
    private static final EngineerHal halImpl;

    static {
        // prefer the AIDL service, fall back to HIDL
        EngineerHal eImpl = new AidlEngineerHal();
        if (eImpl.init()) {
            Logger.info("EngineerHidlHelper", "by aidl");
        } else {
            Logger.info("EngineerHidlHelper", "by hidl");
            eImpl = new HidlEngineerHal();
        }
        halImpl = eImpl;
    }

    public static ArrayList listPersistData(String path) {
        halImpl.init();
        return halImpl.listEngineerPersistData(path);
    }

    public static String queryPersistData(String sp, String key) {
        halImpl.init();
        return halImpl.queryEngineerPersistData(sp, key);
    }

    public static byte[] readVendorFile(String path) {
        halImpl.init();
        return halImpl.readVendorFile(path);
    }

    /**
     * Always overwrites (append false) under a fixed directory: "a.bin" becomes
     * /mnt/vendor/persist/camera/a.bin; a full persist path (the ArcSoft single test's
     * /mnt/vendor/persist/dual_camera_calibration/) stays as it is.
     */
    public static int saveVendorFile(String path_prefix, byte[] data) {
        halImpl.init();
        return halImpl.saveDataToVendorFile((path_prefix.startsWith("/mnt/vendor/persist/") ? "" : "/mnt/vendor/persist/camera/")
                + path_prefix, data, false);
    }

    public static boolean savePersistData(String sp, String key, String value) {
        halImpl.init();
        return halImpl.saveEngineerPersistData(sp, key, value);
    }

    /**
     * Returns null for both null and empty input rather than an empty list. For example, {1, -2}
     * becomes a list of the Bytes 1 and -2.
     */
    public static ArrayList bytesToList(byte[] bytes) {
        if (bytes != null) {
            if (bytes.length != 0) {
                ArrayList list = new ArrayList();
                for (int i = 0; i < bytes.length; i++) {
                    list.add(i, bytes[i]);
                }
                return list;
            }
        }
        return null;
    }

    public static byte[] listToBytes(List list) {
        if (list != null) {
            if (list.size() != 0) {
                byte[] bytes = new byte[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    // Every element must be a Byte, or the cast throws ClassCastException. A null
                    // or empty list gives null.
                    bytes[i] = (byte) (Byte) list.get(i);
                }
                return bytes;
            }
        }
        return null;
    }

}
