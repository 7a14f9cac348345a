/*
 * Runs the whiteboard analysis off the main thread and stores its pass/fail code per camera and
 * flash mode. onHandleIntent reads a WhiteBoardAlgoInput from the intent extras and takes the raw
 * bytes from the static mRawData. It then calls one of the two native tests and saves the int
 * result in the "whiteboard" SharedPreferences through setResult. getResult reads the same key
 * back for callers. For manual runs it also posts a pass/fail dialog to the main thread.
 */
package com.oplus.engineercamera.whiteboardtest;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineercamera.R;

import java.util.Objects;

import app.log.Logger;

import app.config.CameraConfig;

public class WhiteBoardTestCalculateService extends IntentService {
    public static final String TAG = "WhiteBoardTestCalculateService";
    /**
     * This class only reads this buffer and, on the raw analysis branch, resets it to null; it
     * must be non-null before the intent arrives or no result is stored.
     */
    public static byte[] mRawData;
    public static int sCaptureDone = -1;

    public WhiteBoardTestCalculateService() {
        super("WhiteBoardTestCalculateService");
    }

    /**
     * The key is "camera_id:<id>, flash_mode:<mode>", so camera 0 with mode "off" reads
     * "camera_id:0, flash_mode:off"; the method returns -1 when no result was stored.
     */
    public static int getResult(Context context, int cameraId, String flashMode) {
        String resultKey = new StringBuilder()
                .append("camera_id:")
                .append(cameraId)
                .append(", flash_mode:")
                .append(flashMode)
                .toString();
        int result = context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE).getInt(resultKey, -1);
        Logger.info(TAG, "getResult, resultKey: " + resultKey + ", resultValue: " + result);
        return result;
    }

    /**
     * Takes cameraId as a String but builds the same key text as getResult, so "0" here matches 0
     * there; apply writes asynchronously.
     */
    public static void setResult(Context context, String cameraId, String flashMode, int result) {
        String resultKey = new StringBuilder()
                .append("camera_id:")
                .append(cameraId)
                .append(", flash_mode:")
                .append(flashMode)
                .toString();
        context.getSharedPreferences("whiteboard", Context.MODE_PRIVATE).edit().putInt(resultKey, result).apply();
        Logger.info(TAG, "setResult, resultKey: " + resultKey + ", resultValue: " + result);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int result;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.error(TAG, "onHandleIntent, bundle is null, so return");
            return;
        }
        WhiteBoardAlgoInput input = (WhiteBoardAlgoInput) bundle.getSerializable("intent_extras_boundle");
        if (input == null) {
            Logger.error(TAG, "onHandleIntent, input is null, so return");
            return;
        }
        // The raw bytes come from the static field, not from the serialized input; without them
        // nothing is computed or stored.
        if (mRawData != null) {
            input.mInputRawData = mRawData;
            // Raw analysis runs only when the ITS raw flag is set and flash mode is not "on";
            // otherwise the file at mPath is analyzed. mFlashMode must be non-null, or equals
            // throws.
            if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.its.whiteboard.raw.support")
                    && !input.mFlashMode.equals("on")) {
                result = CameraWhiteBoardTestJni.execWhiteBoardAnalysis(input.mInputRawData, input.mPath, input.mWidth, input.mHeight, input.mRawBits, input.mBayerPattern, input.mIntputConfigPath);
                // Cleared only on this branch, so on the file branch the buffer stays set for the
                // next intent.
                mRawData = null;
            } else {
                result = CameraWhiteBoardTestJni.doWhiteBoardTest(input.mPath, input.mWidth, input.mHeight);
            }
            // Stored before any dialog is shown, so getResult also sees results from non-manual
            // runs.
            setResult(this, input.mCameraId, input.mFlashMode, result);
            if (intent.getBooleanExtra("manual_whiteboard_test", false)) {
                // IntentService calls onHandleIntent on a worker thread, so the dialog is posted
                // to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getApplicationContext(), 2);
                    dialogBuilder.setTitle(getString(R.string.whiteboard_test));
                    dialogBuilder.setCancelable(false);
                    // Only a native result of exactly 1 shows pass; any other value shows fail.
                    String resultLabel = getString(1 == result ? R.string.pass : R.string.fail);
                    dialogBuilder.setMessage(resultLabel);
                    dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = dialogBuilder.create();
                    Objects.requireNonNull(dialog.getWindow()).setType(2008);
                    dialog.show();
                });
            }
            Logger.info(TAG, "onHandleIntent, input path: " + input.mPath + ", result: " + result);
            return;
        }
        Logger.error(TAG, "onHandleIntent, mRawData is null, so return");
    }


}
