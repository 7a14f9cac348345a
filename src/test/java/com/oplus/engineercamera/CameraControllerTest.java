/*
 * Checks how EngineerCameraManager moves between capture states and fills capture requests, with
 * camera "0" opened on a fresh process each time. Each test attaches readers or picks a flash mode
 * first, then calls open(), which resumes the manager and waits for state 1. Readers from
 * countingReader count and close every image on the main looper, so a test can tell how many
 * stills reached a reader it supplied. The tests cover three rules: a caller's reader keeps the
 * manager in state 2 until setState(1) hands it back; slot readers each get the still while the
 * manager's own JPEG brings it back to 1; and each flash mode sets FLASH_MODE and CONTROL_AE_MODE
 * on the preview builder.
 */
package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import app.camera.CameraConstants;
import app.camera.CameraPermissionHelper;
import app.camera.EngineerCameraManager;

/**
 * The camera controller's rules that the camera screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CameraControllerTest {
    /**
     * Built anew in setUp for each test, after the process reset, so no state or reader carries
     * over from an earlier test.
     */
    private EngineerCameraManager manager;

    @Before
    public void setUp() throws Exception {
        // The process is reset before permissions are granted and the characteristics are
        // initialised, so these three steps act on the new application.
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        app.camera.Camera2Characteristics.initialize(Host.app());
        manager = new EngineerCameraManager(Host.app(), new TextureView(Host.app()));
        // Every test here drives camera "0"; the id is set before any test calls open().
        manager.setCameraId("0");
    }

    /**
     * Fails the test at once if resume() does not bring the manager to state 1, so later steps
     * never run against a camera that is still opening.
     */
    private void open() throws InterruptedException {
        manager.resume();
        Host.waitFor(() -> manager.getState() == 1);
        assertEquals(1, manager.getState());
    }

    /**
     * A reader that counts its images and closes them.
     */
    private static ImageReader countingReader(int format, AtomicInteger count) {
        // 640x480 with room for 4 images; each image is closed in the listener, so the queue of 4
        // never fills and later stills can still be acquired.
        ImageReader reader = ImageReader.newInstance(640, 480, format, 4);
        reader.setOnImageAvailableListener(r -> {
            Image image = r.acquireNextImage();
            // acquireNextImage can return null when no image is queued; such a callback is not
            // counted.
            if (image != null) {
                count.incrementAndGet();
                image.close();
            }
        }, new Handler(Looper.getMainLooper()));
        return reader;
    }

    @Test
    public void callerReaderHoldsTheCaptureStateUntilTheCallerResetsIt() throws Exception {
        AtomicInteger images = new AtomicInteger();
        // The reader is attached before open(), so it is already in place when the camera starts.
        manager.setImageReader(countingReader(ImageFormat.YUV_420_888, images));
        open();
        manager.takePicture(new File(CameraConstants.rootPath, "a.jpg").getPath());
        Host.waitFor(() -> images.get() == 1);
        assertEquals(1, images.get());
        // The image has arrived, but the state stays 2 and does not drop back to 1 on its own.
        assertEquals(2, manager.getState());
        // A second shot is refused while the first is not handed back.
        manager.takePicture(new File(CameraConstants.rootPath, "b.jpg").getPath());
        Host.waitFor(() -> images.get() > 1);
        // The count is still 1 after the wait for a second image, so the refused shot "b.jpg"
        // produced no image.
        assertEquals(1, images.get());
        // Handing the state back to 1 is what lets the next takePicture run; "c.jpg" then brings
        // the count to 2.
        manager.setState(1);
        manager.takePicture(new File(CameraConstants.rootPath, "c.jpg").getPath());
        Host.waitFor(() -> images.get() == 2);
        assertEquals(2, images.get());
    }

    @Test
    public void everySlotReaderGetsTheStill() throws Exception {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        // Slot "0" gets a YUV reader and slot "2" a RAW_SENSOR reader; the last pair is passed as
        // nulls.
        manager.setSlotReaders("0", countingReader(ImageFormat.YUV_420_888, first),
                "2", countingReader(ImageFormat.RAW_SENSOR, second), null, null);
        open();
        File picture = new File(CameraConstants.rootPath, "slots.jpg");
        manager.takePicture(picture.getPath());
        // The wait needs both counts and the state together, so it does not end after only one
        // reader has fired.
        Host.waitFor(() -> first.get() == 1 && second.get() == 1 && manager.getState() == 1);
        assertEquals(1, first.get());
        assertEquals(1, second.get());
        // The controller's own JPEG still resets the state.
        assertEquals(1, manager.getState());
    }

    @Test
    public void flashModesSetTheRequestAndOnWaitsForExposure() throws Exception {
        open();
        // The builder is fetched once, and each assertion reads this same object after a
        // setFlashMode call, so setFlashMode writes into the builder the manager keeps.
        CaptureRequest.Builder preview = manager.getPreviewRequestBuilder();
        manager.setFlashMode("torch");
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), preview.get(CaptureRequest.FLASH_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON), preview.get(CaptureRequest.CONTROL_AE_MODE));
        // Torch and auto both leave isFlashOn false; of the three modes only "on" turns it true.
        assertFalse(manager.isFlashOn());
        manager.setFlashMode("auto");
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH), preview.get(CaptureRequest.CONTROL_AE_MODE));
        assertFalse(manager.isFlashOn());

        manager.setFlashMode("on");
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_SINGLE), preview.get(CaptureRequest.FLASH_MODE));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH), preview.get(CaptureRequest.CONTROL_AE_MODE));
        assertTrue(manager.isFlashOn());
        // With flash on the still waits for the precapture sequence, then is saved as usual.
        manager.takePicture(new File(CameraConstants.dcimCameraPath, "flash.jpg").getPath());
        // State 2 is checked right after takePicture, before any wait, so the call enters state 2
        // before it returns.
        assertEquals(2, manager.getState());
        Host.waitFor(() -> manager.getState() == 1);
        assertEquals(1, manager.getState());
        // The fresh process starts with an empty DCIM folder, so exactly one file means only the
        // flash still was saved.
        assertEquals(1, new File(CameraConstants.dcimCameraPath).listFiles().length);
    }
}
