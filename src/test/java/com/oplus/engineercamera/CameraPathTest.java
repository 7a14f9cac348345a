package com.oplus.engineercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.CameraPermissionHelper;
import app.camera.CameraConstants;
import app.camera.EngineerCameraManager;
import com.oplus.engineercamera.manualtest.CameraManualTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPathTest {
    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
    }

    /**
     * Waits until the camera is previewing again.
     */
    static void awaitPreview(EngineerCameraManager manager) throws InterruptedException {
        Host.waitFor(() -> manager.getState() == 1);
    }

    private static android.graphics.BitmapFactory.Options jpegBounds(File file) throws Exception {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    @Test
    public void manualTestStepsThroughEveryCameraThenEnds() throws Exception {
        ActivityController<? extends Activity> controller = Host.start(
                new Intent("com.oplus.engineercamera.action.CameraManualTest")
                        .putExtra("KEY_IS_NEED_CHECK_COUNT", true));
        CameraManualTest test = (CameraManualTest) controller.get();
        awaitPreview(test.mEngineerCameraManager);
        assertEquals(1, test.mEngineerCameraManager.getState());

        // A picture of the capture reader's size, shown as the thumbnail.
        test.findViewById(R.id.shutter_button_id).performClick();
        View thumbnail = test.findViewById(R.id.thumbnail_view_id);
        Host.waitFor(() -> ReflectionHelpers.getField(thumbnail, "bitmap") != null);
        assertNotNull(ReflectionHelpers.getField(thumbnail, "bitmap"));
        File[] files = new File(CameraConstants.dcimCameraPath).listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options jpeg = jpegBounds(files[0]);
        assertEquals(4000, jpeg.outWidth);
        assertEquals(3000, jpeg.outHeight);

        // Every camera in photo mode, then in video mode, where the shutter records.
        List<Integer> photoCameras = new ArrayList<>();
        List<Integer> videoCameras = new ArrayList<>();
        boolean recorded = false;
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            assertEquals(1, test.mEngineerCameraManager.getState());
            if (test.mCameraMode == 1) {
                photoCameras.add(test.mCameraId);
            } else {
                videoCameras.add(test.mCameraId);
                if (!recorded) {
                    test.findViewById(R.id.shutter_button_id).performClick();
                    Host.waitFor(() -> test.mEngineerCameraManager.getState() == 4
                            && test.mEngineerCameraManager.getVideoDuration() > 2100);
                    assertEquals(4, test.mEngineerCameraManager.getState());
                    test.findViewById(R.id.shutter_button_id).performClick();
                    awaitPreview(test.mEngineerCameraManager);
                    recorded = true;
                }
            }
            int before = test.mCameraId;
            int mode = test.mCameraMode;
            test.findViewById(R.id.switch_button_id).performClick();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    || (test.mCameraId != before || test.mCameraMode != mode)
                    && test.mEngineerCameraManager.getState() == 1);
        }
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), photoCameras);
        assertTrue(videoCameras.size() > 0);
        // The recording is published as a video of the capture folder.
        try (Cursor videos = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.RELATIVE_PATH},
                MediaStore.Video.Media.MIME_TYPE + " LIKE ?", new String[] {"video/%"}, null)) {
            assertTrue(videos.moveToFirst());
            assertTrue(videos.getString(0).endsWith(".mp4"));
            assertEquals("DCIM/Camera/", videos.getString(1));
        }

        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
    }
}
