/*
 * Drives the front-flash and AWB calibration screens under Robolectric, each test showing the
 * camera a one-colour picture and checking what the screen reports and what it writes. setUp
 * starts a fresh Host process with the camera permissions granted, and tearDown clears a JVM-wide
 * system property. Every test waits for the camera preview, triggers a judgment by a button, the
 * shutter or a broadcast, and waits for the result text. It then reads the stored outcome byte in
 * the persist flag file: 1 after a pass, 2 after a fail. The calibration tests also check the
 * EEPROM image written back to persist.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CaptureRequest;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.type.TestItem;
import app.type.TestType;
import environment.AppEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashAwbTest {
    /**
     * Directory that both the flag file and the EEPROM files live under.
     */
    private static final String PERSIST = "/mnt/vendor/persist/camera/";

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    @After
    public void tearDown() {
        // System properties belong to the whole JVM, not to the Host process, so this is cleared
        // after each test to keep its value from reaching the next one.
        System.clearProperty("camera.standin.picture");
    }

    /**
     * A picture of one colour in front of the camera.
     */
    private static void lookAt(int red, int green, int blue) throws Exception {
        // 400 by 300 pixels, all filled with the one colour, so every region the screen measures
        // sees the same value.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(red, green, blue));
        CameraPathTest.lookAt(picture);
    }

    private static byte storedFlag(int index) throws Exception {
        // Reads the whole flag file and returns the byte at the item's index; the tests expect 1
        // after a pass and 2 after a fail.
        return Files.readAllBytes(new File(PERSIST + AppEnvironment.PRODUCT_LINE_FLAG_FILE).toPath())[index];
    }

    private static EngineerCameraManager cameraOf(Activity test) throws InterruptedException {
        // Reads the activity's private "camera" field and waits for its preview before returning,
        // so callers can read its request builder.
        EngineerCameraManager camera = ReflectionHelpers.getField(test, "camera");
        CameraPathTest.awaitPreview(camera);
        return camera;
    }

    private static String resultOf(Activity test) {
        return ((TextView) test.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void frontFlashPassesABrightNeutralPictureAndItsRowShowsIt() throws Exception {
        lookAt(150, 150, 150);
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        String key = "com.oplus.engineercamera.configure.flash.light.front.support";
        // Opens the test from its row on the main screen, the way a user would, so the row can be
        // checked again afterwards.
        ActivityController<? extends Activity> controller = Host.start(Start.tap(main.get(), key));
        Activity test = controller.get();
        EngineerCameraManager camera = cameraOf(test);
        assertEquals("1", ReflectionHelpers.getField(camera, "cameraId"));
        // The torch mode is first polled for and then asserted, so that a wait which ends without
        // it still fails with the value that was seen.
        Host.waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH)
                .equals(camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE)));
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH),
                camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE));

        // The shutter counts down, then captures.
        test.findViewById(R.id.camera_shutter_btn).performClick();
        String pass = test.getString(R.string.pass);
        Host.waitFor(() -> pass.equals(resultOf(test)));
        assertEquals(pass, resultOf(test));
        assertTrue(new File("/sdcard/camera_front_flash/front_flash_test.yuv").length() > 0);
        assertEquals(1, storedFlag(TestItem.CAMERA_FRONT_FLASH_TEST.getIndex()));
        // The test screen is stopped and the main screen resumed so that it redraws its rows; the
        // row icon must then show the same 1 as the stored flag.
        controller.pause().stop();
        main.pause().resume();
        Host.idle();
        assertEquals(1, MainScreenTest.shownIcon(key));
    }

    @Test
    public void darkPictureIsUnderexposedAndFails() throws Exception {
        lookAt(30, 30, 30);
        // Started by its action and judged by a broadcast rather than the shutter; grey 30 is too
        // dark and gives the underexposure text and flag 2.
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraFrontFlashTest")).get();
        cameraOf(test);
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.FRONT_FLASH_CALCULATION"));
        String under = test.getString(R.string.camera_front_flash_underexposure);
        Host.waitFor(() -> under.equals(resultOf(test)));
        assertEquals(under, resultOf(test));
        assertEquals(2, storedFlag(TestItem.CAMERA_FRONT_FLASH_TEST.getIndex()));
        // The EXIT broadcast alone must finish the screen.
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.EXIT"));
        Host.idle();
        assertTrue(test.isFinishing());
    }

    @Test
    public void modelTestJudgesByItsButtons() throws Exception {
        // With model_test the shutter is hidden, and the fail button ends the screen with result
        // code 3.
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraFrontFlashTest")
                .putExtra("model_test", true)).get();
        assertFalse(test.findViewById(R.id.camera_shutter_btn).isShown());
        test.findViewById(R.id.fail).performClick();
        assertEquals(3, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    /**
     * Runs the AWB calibration on its action as the MMI handler does, with EEPROM "7" in persist.
     */
    private static Activity calibrate() throws Exception {
        // The info file names EEPROM 7, so the screen reads eeprom_7.bin, here 64 zero bytes.
        MainScreenTest.persist("Front_camera_info.bin", "SensorName: front\nEepromName: 7\n".getBytes());
        MainScreenTest.persist("eeprom_7.bin", new byte[64]);
        Activity test = Host.start(new Intent("com.oplus.engineercamera.action.CameraAwbCalibrationTest")
                .putExtra("mmi_test", true)).get();
        EngineerCameraManager camera = ReflectionHelpers.getField(test, "mEngineerCameraManager");
        CameraPathTest.awaitPreview(camera);
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        // By the time the shutter is enabled, the EEPROM must already be copied unchanged to the
        // sdcard.
        assertArrayEquals(new byte[64], Files.readAllBytes(new File("/sdcard/awb_calibration/eeprom_7.bin").toPath()));
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.SHUTTER"));
        Host.waitFor(() -> !resultOf(test).isEmpty());
        return test;
    }

    @Test
    public void awbCalibrationStoresTheMeasuredWhiteBalance() throws Exception {
        // The light box is lit for the spec's 100 ms at ISO 110: 11 times the light of 10 ms at 100.
        lookAt(10, 18, 6);
        Activity test = calibrate();
        assertEquals(test.getString(R.string.pass), resultOf(test));
        assertEquals(test.getColor(R.color.green), ((TextView) test.findViewById(R.id.tv_result)).getCurrentTextColor());
        assertTrue(new File("/sdcard/awb_calibration/first_front_camera.raw").length() > 0);
        assertTrue(new File("/sdcard/awb_calibration/first_front_camera.jpg").length() > 0);
        // R, Gr, Gb, B on the 10-bit scale with the black level of 16 taken off, at offset 14.
        byte[] updated = Files.readAllBytes(new File(PERSIST + "updated_eeprom_7.bin").toPath());
        assertEquals(64, updated.length);
        // Each 8-bit value is scaled by 4 to 10 bits and by 11 for the stronger light, then the
        // black level is taken off. For example, red 10 gives 10 × 44 − 16 = 424, stored
        // little-endian as 0xA8, 0x01 at offsets 14 and 15.
        int[] expected = {10 * 44 - 16, 18 * 44 - 16, 18 * 44 - 16, 6 * 44 - 16};
        for (int c = 0; c < 4; c++) {
            // Gr and Gb both come from green 18, giving 776 at offsets 16 and 18; blue 6 gives 248
            // at offset 20.
            assertEquals(expected[c], (updated[14 + 2 * c] & 0xFF) | (updated[15 + 2 * c] & 0xFF) << 8);
        }
        assertEquals(1, storedFlag(TestType.CAMERA_AWB_CALIBRATION_TEST.getIndex()));
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.EXIT"));
        Host.idle();
        assertTrue(test.isFinishing());
    }

    @Test
    public void awbCalibrationOfADarkPictureFails() throws Exception {
        // The light box off: even one second leaves the frame too dark.
        lookAt(0, 1, 0);
        Activity test = calibrate();
        // On a fail the result text is the fail string followed by " 2".
        assertEquals(test.getString(R.string.fail) + " 2", resultOf(test));
        // Captures were repeated until the exposure reached its bound of one second.
        assertEquals(1000000, ((com.oplus.engineercamera.awbtest.CalibSpec) ReflectionHelpers.getField(
                test, "mCalibSpec")).mExposureTimeValue);
        assertEquals(test.getColor(R.color.red), ((TextView) test.findViewById(R.id.tv_result)).getCurrentTextColor());
        // A failed calibration writes no updated EEPROM file and stores flag 2.
        assertFalse(new File(PERSIST + "updated_eeprom_7.bin").exists());
        assertEquals(2, storedFlag(TestType.CAMERA_AWB_CALIBRATION_TEST.getIndex()));
    }
}
