/*
 * Runs one native SFR calculation per intent on the IntentService worker thread and stores pass or
 * fail in a private SharedPreferences file. The result is keyed by camera id, focus distance and
 * zoom order. Callers read it back with getSfrResult using the same three values.
 */
package com.oplus.engineercamera.sfr;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.log.Logger;

import app.camera.Camera2Characteristics;

public class SfrCalculateService extends IntentService {
    public static final String TAG = "SfrCalculateService";
    public SfrCalculateService() {
        super("SfrCalculateService");
    }
    public static int sCaptureDone = -1;
    public static int getSfrResult(Context context, int cameraId, int focusDistance, int zoomOrder) {
        // Must build exactly the same string as setSfrResult. For example, camera 2, focus
        // distance 3 and zoom 0 give "camera_id:2, focus_distance:3, zoom_order:0".
        String key = "camera_id:" + cameraId + ", focus_distance:" + focusDistance + ", zoom_order:" + zoomOrder;
        SharedPreferences settings = context.getSharedPreferences("sfr_sharepreference", Context.MODE_PRIVATE);
        int default_value = -1;
        // -1 means no result has been stored for this key, which is distinct from 0 (fail) and 1
        // (pass).
        int value = settings.getInt(key, default_value);
        Logger.info(TAG, "getSfrResult, resultKey: " + key + ", resultValue: " + value);
        return value;
    }

    public static void setSfrResult(Context context, int cameraId, int focusDistance, int zoomOrder, int result) {
        String key = "camera_id:" + cameraId + ", focus_distance:" + focusDistance + ", zoom_order:" + zoomOrder;
        SharedPreferences settings = context.getSharedPreferences("sfr_sharepreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getSfrResult in the same process sees the value.
        editor.putInt(key, result).apply();
        Logger.info(TAG, "setSfrResult, resultKey: " + key + ", resultValue: " + result);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info(TAG, "onHandleIntent");
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.error(TAG, "onHandleIntent, bundle is null, so return");
            return;
        }

        // The extra key must match the sender's spelling exactly, or getSerializable returns null
        // and the intent is dropped.
        SfrAlgoInput input = (SfrAlgoInput) bundle.getSerializable("intent_extras_boundle");
        if (input == null) {
            Logger.error(TAG, "onHandleIntent, input is null, so return");
            return;
        }
        // A missing extra defaults to DISTANCE_INVALID's ordinal, 0.
        int focus_distance = intent.getIntExtra("focus_distance", SfrFocusDistance.DISTANCE_INVALID.ordinal());
        int zoom_order = intent.getIntExtra("zoom_order", 0);
        int cameraId = Camera2Characteristics.findCameraIdByType(input.mCameraType);
        SfrAlgoOutput output = new SfrAlgoOutput();
        int result = SfrNewAlgoJni.doSfrAlgo(input, output);
        boolean cal_result = false;
        // Only a native return of 1 counts as a pass; any other value, including errors, is stored
        // as 0.
        if (result == 1) {
            cal_result = true;
        }
        setSfrResult(this, cameraId, focus_distance, zoom_order, cal_result ? 1 : 0);
    }
}
