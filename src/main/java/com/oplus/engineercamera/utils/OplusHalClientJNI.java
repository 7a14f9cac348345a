/*
 * Lazily created singleton for a native HAL client that connects once on creation and copies files
 * between a local path and persist storage.
 */
package com.oplus.engineercamera.utils;

public class OplusHalClientJNI {

    private static OplusHalClientJNI instance = null;

    private OplusHalClientJNI() {
    }

    /**
     * get OplusHalClientJNI instance.
     * @return OplusHalClientJNI object.
     */
    public static synchronized OplusHalClientJNI getInstance() {
        if (instance == null) {
            instance = new OplusHalClientJNI();
            // connect runs inside the synchronized method, so only one thread creates and connects
            // the instance.
            instance.connect();
        }
        return instance;
    }

    public native int connect();

    public native int readFileFromPersist(String localpath, String persistpath);

    public native int writeFileToPersist(String localpath, String persistpath);

    static {
        try {
            System.loadLibrary("EngineerCameraHalAssistClientJNI");
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }
}
