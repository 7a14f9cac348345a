package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.type.TestItem;
import app.type.TestType;
import environment.AppEnvironment;

import com.oplus.engineercamera.flashcalibrationtest.FlashLightCalibrate;
import com.oplus.engineercamera.flashlighttest.CameraRearSingleFlashlightTest;

/**
 * The flash, AE sync, dark noise and laser screens, each started as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashLaserTest {
    private static final String A = "com.oplus.engineercamera.action.";
    private static final String K = "com.oplus.engineercamera.configure.";
    private static final String FLAGS = "/mnt/vendor/persist/camera/" + AppEnvironment.PRODUCT_LINE_FLAG_FILE;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FlashLightCalibrate.testResult = -1;
        CameraRearSingleFlashlightTest.lastResult = -1;
    }

    @After
    public void tearDown() {
        System.clearProperty("camera.standin.picture");
    }

    private static void lookAt(int shade) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(shade, shade, shade));
        CameraPathTest.lookAt(picture);
    }

    private static byte storedFlag(int index) throws Exception {
        return Files.readAllBytes(new File(FLAGS).toPath())[index];
    }

    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? String.valueOf(shadowOf(dialog).getTitle()) : "";
    }

    private static EngineerCameraManager cameraOf(Activity test, String field) throws InterruptedException {
        EngineerCameraManager camera = ReflectionHelpers.getField(test, field);
        CameraPathTest.awaitPreview(camera);
        return camera;
    }

    @Test
    public void flashCalibrationFromItsRowPassesOnALitScene() throws Exception {
        lookAt(180);
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        ActivityController<? extends Activity> main = MainScreenTest.openMainScreenController();
        String key = K + "flash.light.calibrate.support";
        ActivityController<? extends Activity> controller = Host.start(Start.tap(main.get(), key));
        Activity test = controller.get();
        cameraOf(test, "cameraController");
        Host.waitFor(() -> test.findViewById(R.id.oplus_dlc_shutter_btn).isEnabled());
        test.findViewById(R.id.oplus_dlc_shutter_btn).performClick();
        String pass = test.getString(R.string.camera_flashlight_calibration_success_promtion);
        Host.waitFor(() -> pass.equals(dialogText()));
        assertEquals(pass, dialogText());
        assertEquals(1, FlashLightCalibrate.testResult);
        assertEquals(1, storedFlag(TestItem.CAMERA_REAR_FLASH_CALIBRATE_TEST.getIndex()));
        assertEquals(256, new File("/mnt/vendor/persist/camera/rear_camera_1_dual_led_calibration.bin").length());
        Host.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        controller.pause().stop();
        main.pause().resume();
        Host.idle();
        assertEquals(1, MainScreenTest.shownIcon(key));
    }

    @Test
    public void flashLedTestGradesBothLedsAndHandsOverToCalibration() throws Exception {
        lookAt(180);
        Activity test = Host.start(new Intent(A + "CameraRearSingleFlashlightTest")
                .putExtra("mmi_test", true)).get();
        cameraOf(test, "cameraController");
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        Host.app().sendBroadcast(new Intent(A + "SHUTTER"));
        Host.waitFor(() -> CameraRearSingleFlashlightTest.lastResult != -1);
        assertEquals(1, CameraRearSingleFlashlightTest.lastResult);
        assertTrue(new File("/sdcard/camera_rear_flashlight/first_flashlight.yuv").length() > 0);
        assertTrue(new File("/sdcard/camera_rear_flashlight/second_flashlight.yuv").length() > 0);
        assertEquals(1, storedFlag(TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()));
        Host.waitFor(() -> shadowOf(test).peekNextStartedActivityForResult() != null);
        Intent calibrate = shadowOf(test).getNextStartedActivityForResult().intent;
        assertEquals(FlashLightCalibrate.class.getName(), calibrate.getComponent().getClassName());
        shadowOf(test).receiveResult(calibrate, 1, null);
        assertEquals(1, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
    }

    @Test
    public void flashLedTestFailsADarkFrame() throws Exception {
        lookAt(60);
        Activity test = Host.start(new Intent(A + "CameraRearSingleFlashlightTest")).get();
        cameraOf(test, "cameraController");
        Host.waitFor(() -> test.findViewById(R.id.camera_shutter_btn).isEnabled());
        test.findViewById(R.id.camera_shutter_btn).performClick();
        Host.waitFor(() -> CameraRearSingleFlashlightTest.lastResult != -1);
        assertEquals(0, CameraRearSingleFlashlightTest.lastResult);
        Host.waitFor(() -> new File(FLAGS).exists());
        assertEquals(2, storedFlag(TestItem.CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST.getIndex()));
        assertFalse(new File("/sdcard/camera_rear_flashlight/second_flashlight.yuv").exists());
    }

    @Test
    public void environmentCheckPassesTheDarkPhaseAndJudgesTheLitScene() throws Exception {
        lookAt(8);
        Host.serveBinding(com.oplus.engineercamera.stateverify.CameraDetectService.class);
        String key = K + "flash.environment.check.support";
        Object old = CameraConfig.getStore().getConfigMap().put(key, "1");
        try {
            Activity main = MainScreenTest.openMainScreen();
            Activity test = Host.start(Start.tap(main, key)).get();
            TextView result = test.findViewById(R.id.tv_result);
            Host.waitFor(() -> result.getText().length() > 0);
            // The dark phase passed on its first frame; with the torch on the scene stays dark.
            assertEquals(test.getResources().getStringArray(R.array.environment_check_result)[3],
                    result.getText().toString());
            assertEquals(test.getString(R.string.bright_environment_check), test.getTitle().toString());
            assertTrue(new File("/sdcard/flashlight_environment_check/1_dark.raw").exists());
            assertFalse(new File("/sdcard/flashlight_environment_check/2_dark.raw").exists());
            assertTrue(new File("/sdcard/flashlight_environment_check/5_bright.raw").exists());
            assertEquals(2, storedFlag(TestType.FLASHLIGHT_ENVIRONMENT_TEST.getIndex()));
            Host.waitFor(test::isFinishing);
            assertTrue(test.isFinishing());
        } finally {
            CameraConfig.getStore().getConfigMap().put(key, old);
        }
    }

    @Test
    public void flashLightTestTogglesTheTorchByTappingItsText() throws Exception {
        Activity main = MainScreenTest.openMainScreen();
        Activity test = Host.start(Start.tap(main, K + "flash.light.test.support")).get();
        EngineerCameraManager camera = cameraOf(test, "cameraController");
        TextView text = test.findViewById(R.id.tv_result);
        Host.waitFor(() -> text.getText().length() > 0);
        assertEquals(test.getString(R.string.camera_open_flash_light), text.getText().toString());
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH),
                camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE));
        text.performClick();
        assertEquals(test.getString(R.string.camera_close_flash_light), text.getText().toString());
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_OFF),
                camera.getPreviewRequestBuilder().get(CaptureRequest.FLASH_MODE));
    }
}
