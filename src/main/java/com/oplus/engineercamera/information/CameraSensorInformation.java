/*
 * Shows one camera sensor's stored information as plain text on a scrolling page. onCreate sets
 * the layout, then parseIntent picks a title and a text source from the launching intent's action,
 * and showSensorInfo wraps the resulting string in a new TextView. For the six per-camera actions
 * the text is read from a fixed file under the vendor persist folder. For the config-stream action
 * it comes from CameraRegistry instead. parseIntent must run before showSensorInfo, because only
 * parseIntent fills the shared sensorInfo field.
 */
package com.oplus.engineercamera.information;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.calib.CameraStateVerifier;

import app.util2.CameraUtil;

import registry.CameraRegistry;

import app.log.Logger;

public class CameraSensorInformation extends Activity {
    /**
     * Stays null when the intent action matches none of the known actions, and is then passed as
     * is to the TextView.
     */
    private String sensorInfo = null;

    private void showSensorInfo() {
        ScrollView informationView = findViewById(R.id.camera_layout_id);

        // The text gets a box the size of the whole screen, with the same margin on the left and
        // right taken from the dimension resource.
        final FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(
                CameraUtil.getScreenWidth(this), CameraUtil.getScreenHeight(this));
        rootLayoutParams.leftMargin = rootLayoutParams.rightMargin = (int) getResources()
                .getDimensionPixelSize(R.dimen.statement_text_margin_left);
        TextView text = new TextView(this);
        text.setText(sensorInfo);
        informationView.addView(text, rootLayoutParams);
    }

    private void parseIntent() {
        String intentAction = getIntent().getAction();
        String camString = null;
        String infoPath = null;
        if ("com.oplus.engineercamera.action.CameraSensorInformation.REAR_CAMERA_SENSOR_INFO".equals(intentAction)) {
            camString = getString(R.string.camera_rear_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Rear_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.SECOND_REAR_CAMERA_SENSOR_INFO"
                .equals(intentAction)) {
            camString = getString(R.string.camera_second_rear_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Rear_second_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.THIRD_REAR_CAMERA_SENSOR_INFO"
                .equals(intentAction)) {
            camString = getString(R.string.camera_third_rear_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Rear_third_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.FOURTH_REAR_CAMERA_SENSOR_INFO"
                .equals(intentAction)) {
            camString = getString(R.string.camera_fourth_rear_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Rear_fourth_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.FRONT_CAMERA_SENSOR_INFO"
                .equals(intentAction)) {
            camString = getString(R.string.camera_front_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Front_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.SECOND_FRONT_CAMERA_SENSOR_INFO"
                .equals(intentAction)) {
            camString = getString(R.string.camera_second_front_sensor_information);
            infoPath = "/mnt/vendor/persist/camera/Front_second_camera_info.bin";
        } else if ("com.oplus.engineercamera.action.CameraSensorInformation.CAMERA_SENSOR_CONFIG_STREAM_INFO"
                .equals(intentAction)) {
            // This action skips the file read and the debug log below, returning as soon as the
            // title and text are set.
            setTitle(getString(R.string.camera_sensor_config_stream_information));
            sensorInfo = CameraRegistry.getConfigStreamInfo();
            return;
        } else {
            // An unknown action leaves both the title and sensorInfo untouched.
            Logger.e("CameraSensorInformation", "parseIntent, no match action, so return");
            return;
        }
        setTitle(camString);
        // A null result from readBytes selects the not-found message instead of the file contents.
        byte[] info = CameraStateVerifier.readBytes(infoPath, 1024);
        if (info != null) {
            // The bytes are decoded with the platform default charset.
            sensorInfo = new String(info);
        } else {
            sensorInfo = getString(R.string.sensor_information_file_not_found);
        }
        Logger.d("CameraSensorInformation", "parseIntent, action: " + intentAction + ", sensor info: " + sensorInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_sensor_info_layout);
        parseIntent();
        showSensorInfo();
    }
}
