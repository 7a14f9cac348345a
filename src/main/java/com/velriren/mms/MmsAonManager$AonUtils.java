package com.velriren.mms;

import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Builds command payloads. Each uses MmsCommonInfo type 0 and sets commandType to the matching
 * MmsAonInfo command code.
 */
class MmsAonManager$AonUtils {
    private static final String TAG = "AonUtils";

    private MmsAonManager$AonUtils() {
    }

    /**
     * sensorConfig and its resolution must be non-null. The resolution is read before any
     * stream-type override.
     */
    static MmsCommonInfo packSetSensor(AonSensorConfig sensorConfig) {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "configSensorTest";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 0;
        // Bit width is always 8. It cannot be set through AonSensorConfig.
        mmsAonInfo.bitWidth = 8;
        mmsAonInfo.fps = sensorConfig.getFps();
        mmsAonInfo.iHeight = sensorConfig.getResolution().getHeight();
        mmsAonInfo.iWidth = sensorConfig.getResolution().getWidth();
        // Stream types 1 (VGA) and 2 (QVGA) override the configured resolution
        if (1 == sensorConfig.getStreamType()) {
            mmsAonInfo.iHeight = 616;
            mmsAonInfo.iWidth = 820;
        } else if (2 == sensorConfig.getStreamType()) {
            mmsAonInfo.iHeight = 308;
            mmsAonInfo.iWidth = 410;
        } else {
            Log.d(TAG, "Aon Sensor streamtype not set, use custom resolution");
        }
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }

    static MmsCommonInfo packStartAonRecognize(int recognizeType, double threshold) {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "startAonRecognizeTest";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 1;
        mmsAonInfo.aonRecognitionType = recognizeType;
        mmsAonInfo.threshold = threshold;
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }

    /**
     * Only commandType is set. Recognition type 1 and threshold 3.0 travel as constructor
     * defaults.
     */
    static MmsCommonInfo packStopAonRecognize() {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "stopAonRecognizeTest";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 2;
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }

    /**
     * Copies the image out of shared memory. Accepted sizes are 1..1048576 bytes (1 MiB). Anything
     * else, or null info, logs and returns null.
     */
    static byte[] unpackGetImageData(MmsCommonInfo tMmsCommonInfo) {
        String errorString = null;
        if (tMmsCommonInfo == null) {
            errorString = "getImageData:info is null.";
        } else if (tMmsCommonInfo.dataSize <= 0 || tMmsCommonInfo.dataSize > 1048576) {
            errorString = "unpackGetImageData length error!";
        } else {
            // Allocated at the declared size before mapping. If the mapped region is smaller, get
            // throws BufferUnderflowException.
            byte[] imageData = new byte[tMmsCommonInfo.dataSize];
            try {
                SharedMemory sharedMem = (SharedMemory) tMmsCommonInfo.data;
                if (sharedMem == null) {
                    Log.e(TAG, "unpackGetImageData sharedMemory error!");
                    return null;
                }
                ByteBuffer buffer = sharedMem.mapReadOnly();
                buffer.get(imageData);
                // Unmaps and closes after copying, so the returned array does not depend on the
                // shared memory.
                SharedMemory.unmap(buffer);
                sharedMem.close();
                return imageData;
            } catch (ErrnoException e) {
                errorString = "unpackGetImageData error!";
                e.printStackTrace();
            }
        }
        Log.e(TAG, errorString);
        return null;
    }

    static MmsCommonInfo packLoadModel(int loadModel) {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "loadModelTest";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 4;
        mmsAonInfo.model = loadModel;
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }

    static MmsCommonInfo packHibernate() {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "packHibernateTest";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 3;
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }

    static MmsCommonInfo packSetLogLevel(int level) {
        MmsCommonInfo tMmsCommonInfo = new MmsCommonInfo();
        tMmsCommonInfo.type = 0;
        tMmsCommonInfo.name = "setLogLevel";
        MmsAonInfo mmsAonInfo = new MmsAonInfo();
        mmsAonInfo.commandType = 5;
        mmsAonInfo.logLevel = level;
        tMmsCommonInfo.data = mmsAonInfo;
        return tMmsCommonInfo;
    }
}
