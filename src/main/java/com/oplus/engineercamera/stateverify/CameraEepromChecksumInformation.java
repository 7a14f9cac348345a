/*
 * Shows, for one camera picked by the launching intent's action, whether each configured EEPROM
 * address range passes its checksum. onCreate sets the layout, then parseIntent maps the action to
 * a config key, a title and a vendor file, and reads that file's bytes. appendChecksums turns
 * those bytes into one text line per address range, and addResultView puts the finished text in a
 * TextView. parseIntent has to run before addResultView, because the view copies resultText only
 * once. An unknown action leaves resultText null, so the view shows no text.
 */
package com.oplus.engineercamera.stateverify;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;
import app.calib.CameraStateVerifier;
import app.config.CameraConfig;
import app.log.Logger;

public class CameraEepromChecksumInformation extends Activity {

    /**
     * Stays null unless parseIntent matches one of the six actions and builds the checksum text.
     */
    private String resultText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_engineering_layout);
        // Must come before addResultView, which reads resultText once and never refreshes it.
        parseIntent();
        addResultView();
    }

    private void addResultView() {
        FrameLayout layout = findViewById(R.id.camera_layout_id);
        // The text view is sized to the whole screen, with the same margin on the left and the
        // right.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(CameraUtil.getScreenWidth(this), CameraUtil.getScreenHeight(this));
        lp.leftMargin = lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.statement_text_margin_left);
        TextView textView = new TextView(this);
        textView.setText(resultText);
        layout.addView(textView, lp);
    }

    private void parseIntent() {
        String action = getIntent().getAction();
        StringBuilder buffer = new StringBuilder();
        String title;
        // get eeprom data
        byte[] data;
        String key;
        // Each of the six recognised actions sets a config key for its address list, a title
        // string and a vendor EEPROM file path together.
        if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.FIRST_REAR_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.rear.eeprom.checksum.items.address";
            title = getString(R.string.camera_first_rear_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_camera_eeprom_data.bin");
        } else if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.SECOND_REAR_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.second.rear.eeprom.checksum.items.address";
            title = getString(R.string.camera_second_rear_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_second_camera_eeprom_data.bin");
        } else if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.FIRST_FRONT_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.front.eeprom.checksum.items.address";
            title = getString(R.string.camera_first_front_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/front_camera_eeprom_data.bin");
        } else if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.THIRD_REAR_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.third.rear.eeprom.checksum.items.address";
            title = getString(R.string.camera_third_rear_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_third_camera_eeprom_data.bin");
        } else if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.FOURTH_REAR_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.fourth.rear.eeprom.checksum.items.address";
            title = getString(R.string.camera_fourth_rear_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/rear_fourth_camera_eeprom_data.bin");
        } else if ("com.oplus.engineercamera.action.CameraEepromChecksumInformation.SECOND_FRONT_CAMERA_EEPROM_CHECKSUM_INFO".equals(action)) {
            key = "com.oplus.engineercamera.configure.second.front.eeprom.checksum.items.address";
            title = getString(R.string.camera_second_front_eeprom_checksum_title);
            data = EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/front_second_camera_eeprom_data.bin");
        } else {
            // Returning here skips setTitle, so the activity keeps its default title and
            // resultText stays null.
            Logger.error("CameraEepromChecksumInformation", "parseIntent, no match action, so return");
            return;
        }

        // The configured strings are hex addresses read in pairs: even indexes are range starts,
        // odd indexes are range ends.
        String[] addressArray = CameraConfig.getStringArray(key);
        setTitle(title);
        appendChecksums(buffer, data, addressArray);
        resultText = buffer.toString();
    }

    /**
     * Writes nothing when the address array is null or has an odd length, or when data is null or
     * empty. Pair i uses elements 2i and 2i+1, so {"0x00","0x0F","0x10","0x1F"} gives two lines,
     * for [0x00, 0x0F] and [0x10, 0x1F].
     */
    public void appendChecksums(StringBuilder buffer, byte[] data, String[] arrItem) {
        if (arrItem != null && data != null && arrItem.length % 2 == 0 && data.length > 0) {
            for (int i = 0; i < arrItem.length / 2; i++) {
                String startAddrHex = arrItem[i * 2];
                int startAddr = CameraStateVerifier.parseHexAddress(startAddrHex);
                String endAddrHex = arrItem[i * 2 + 1];
                int endAddr = CameraStateVerifier.parseHexAddress(endAddrHex);
                boolean result = CameraStateVerifier.verifyEepromChecksum(data, startAddr, endAddr);
                // The line shows the address strings as they were configured, not the parsed ints,
                // followed by the boolean checksum result.
                buffer.append("[" + startAddrHex + ", " + endAddrHex + "]: " + result + "\n");
            }
        }
    }
}
