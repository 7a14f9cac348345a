/*
 * Shows each physical camera's sensor name and module QR code in one full-screen text view. It
 * first reads both values from camera characteristics. If no camera yields both, it falls back to
 * scanning per-camera info files for SensorName and QrCode lines. onCreate builds the view first,
 * then fills it, then checks the text to decide on the fallback. resultView is the only state the
 * steps share.
 */
package com.oplus.engineercamera.qrcode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.modeltest.ModelTestBaseActivity;

import app.calib.CameraStateVerifier;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.camera.Camera2Characteristics;

import app.log.Logger;

public class QRCodeTest extends ModelTestBaseActivity {
    /**
     * The single output view; it is null until initLayout runs, and both show methods write their
     * whole result into it.
     */
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initLayout must run first: showQrCodes and showCameraInfo dereference resultView and
        // would throw a NullPointerException before it exists.
        initLayout();
        showQrCodes();
        // The text is empty only when no id returned both a sensor name and a QR code, or the id
        // list was empty, because each matched camera always appends at least " :\r\n".
        String qrCode = resultView.getText().toString();
        if (qrCode.isEmpty()){
            showCameraInfo();
        }
    }

    /**
     * Builds a FrameLayout filling the window as the content view, with the text view filling it
     * and showing centered white 18sp text.
     */
    private void initLayout() {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frameLayout);

        resultView = new TextView(this);
        resultView.setTextColor(Color.WHITE);
        resultView.setGravity(Gravity.CENTER);
        resultView.setTextSize(18);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(resultView, params);
    }

    /**
     * Appends two CRLF-terminated lines per camera: the cleaned sensor name followed by " :", then
     * the cleaned QR code. A camera is skipped and logged unless both byte arrays are non-null.
     * Ids are parsed as ints, so a non-numeric id throws NumberFormatException.
     */
    private void showQrCodes() {
        ArrayList<String> idList = Camera2Characteristics.getAllPhysicalIds();
        StringBuilder builder = new StringBuilder();
        for (String id : idList) {
            byte[] sensorNameArray = Camera2Characteristics.getSensorName(Integer.parseInt(id));
            byte[] qrcodeArray = Camera2Characteristics.getModuleQrCode(Integer.parseInt(id));
            if (sensorNameArray != null && qrcodeArray != null) {
                String sensorName = new String(sensorNameArray, StandardCharsets.UTF_8);
                // Only the text before the first ';' is kept; a string without ';' is kept whole.
                // For example, bytes "AB 12;x\0\0" give "AB 12", and then "AB12" after the two
                // replaces.
                String[] sensorNameArr = sensorName.split(";");
                // Removes NUL padding anywhere in the kept segment, not only at its end; the next
                // line removes every space the same way.
                sensorNameArr[0] = sensorNameArr[0].replace("\0", "");
                sensorNameArr[0] = sensorNameArr[0].replace(" ", "");
                builder.append(sensorNameArr[0] + " :\r\n");
                String qrcode = new String(qrcodeArray, StandardCharsets.UTF_8);
                String qrcodeArr[] = qrcode.split(";");
                qrcodeArr[0] = qrcodeArr[0].replace("\0", "");
                qrcodeArr[0] = qrcodeArr[0].replace(" ", "");
                builder.append(qrcodeArr[0] + "\r\n");
            } else {
                Logger.error("QRCodeTest", "setQRCodeContent, can't get qrcode of camera " + id);
            }
        }
        // Replaces any earlier text; an empty string here is what makes onCreate call
        // showCameraInfo.
        resultView.setText(builder.toString());
    }

    /**
     * For each physical id, picks an info file under the persist camera directory by matching the
     * id against the rear and front id getters. It reads the bytes through CameraStateVerifier and
     * keeps only the lines naming the sensor or QR code.
     */
    public void showCameraInfo() {
        ArrayList<String> idList = Camera2Characteristics.getAllPhysicalIds();
        StringBuilder builder = new StringBuilder();
        for (String id : idList) {
            int cameraId = Integer.parseInt(id);
            String persistFile = null;
            // The first matching getter wins, so if two getters return the same id, the earlier
            // path is used; an id matching none leaves persistFile null.
            if (cameraId == Camera2Characteristics.getRearCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Rear_camera_info.bin";
            } else if (cameraId == Camera2Characteristics.getSecondRearCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Rear_second_camera_info.bin";
            } else if (cameraId == Camera2Characteristics.getThirdRearCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Rear_third_camera_info.bin";
            } else if (cameraId == Camera2Characteristics.getFourthRearCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Rear_fourth_camera_info.bin";
            } else if (cameraId == Camera2Characteristics.getFrontCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Front_camera_info.bin";
            } else if (cameraId == Camera2Characteristics.getSecondFrontCameraId()) {
                persistFile = "/mnt/vendor/persist/camera/Front_second_camera_info.bin";
            }

            byte[] bytes = CameraStateVerifier.readBytes(persistFile, 1024);
            if (bytes != null) {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                String content = new String(bytes);
                // Splits on LF only, so any CR in the file stays at the end of the appended lines.
                String[] split = content.split("\n");
                for (int i = 0; i < split.length; i++) {
                    // The two checks are independent, so a line containing both words is appended
                    // twice. A QrCode line gets an extra newline, which leaves a blank line after
                    // it.
                    if (split[i].contains("SensorName")) {
                        builder.append(split[i]);
                        builder.append("\n");
                    }
                    if (split[i].contains("QrCode")) {
                        builder.append(split[i]);
                        builder.append("\n");
                        builder.append("\n");
                    }
                }
            }
        }
        // Overwrites the empty text left by showQrCodes; if no file line matched, the view stays
        // empty.
        resultView.setText(builder);
    }
}
