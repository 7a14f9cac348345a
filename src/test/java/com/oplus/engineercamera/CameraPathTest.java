/*
 * Runs the camera screens end to end through intents and broadcasts, and checks their pictures,
 * videos, result codes and started services. Scenes come from lookAt, which writes a PNG and
 * points a system property at it. setUp clears that property, so a test without lookAt sets no
 * picture. The manual test cycles through cameras and records in video mode. CameraTestResult
 * turns its child's result into code 1 or 3. Camera forwards an MMI action and starts
 * FileObserverService. CameraMmiTest reacts to SHUTTER, flash, focus and EXIT broadcasts. The
 * whiteboard verdicts come from WhiteBoardTestCalculateService for even and dark-cornered boards.
 */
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.camera.CameraPermissionHelper;
import app.camera.CameraConstants;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.util2.CameraUtil;
import com.oplus.engineercamera.mmitest.CameraMmiTest;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardAlgoInput;
import com.oplus.engineercamera.whiteboardtest.WhiteBoardTestCalculateService;
import com.oplus.engineercamera.manualtest.CameraManualTest;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPathTest {
    @Before
    public void setUp() throws Exception {
        // Permissions are granted on the new application the reset creates, so the screens started
        // later do not stop to ask for them.
        Host.newProcess();
        shadowOf(Host.app()).grantPermissions(CameraPermissionHelper.requiredPermissions);
        // Clears any scene path left by another test; lookAt and whiteboardVerdict set the
        // property again when a test needs a picture.
        System.clearProperty("camera.standin.picture");
    }

    /**
     * Waits until the camera is previewing again.
     */
    static void awaitPreview(EngineerCameraManager manager) throws InterruptedException {
        // Shared with DualCalibrationTest; state 1 is what the tests treat as previewing, and it
        // holds again after a capture or recording ends.
        Host.waitFor(() -> manager.getState() == 1);
    }

    private static android.graphics.BitmapFactory.Options jpegBounds(File file) throws Exception {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only outWidth and outHeight are filled in; no pixels are
        // decoded, and the returned bitmap is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        return options;
    }

    @Test
    public void manualTestStepsThroughEveryCameraThenEnds() throws Exception {
        // The scene is set before the screen starts, so the first preview already shows the light
        // picture with dark corners.
        lookAt(230, 40);
        ActivityController<? extends Activity> controller = Host.start(
                new Intent("com.oplus.engineercamera.action.CameraManualTest")
                        .putExtra("KEY_IS_NEED_CHECK_COUNT", true));
        CameraManualTest test = (CameraManualTest) controller.get();
        awaitPreview(test.mEngineerCameraManager);
        assertEquals(1, test.mEngineerCameraManager.getState());

        // A picture of the capture reader's size, shown as the thumbnail.
        test.findViewById(R.id.shutter_button_id).performClick();
        View thumbnail = test.findViewById(R.id.thumbnail_view_id);
        // The thumbnail view keeps its picture in a private field named bitmap, read here by
        // reflection; it is non-null once the capture is shown.
        Host.waitFor(() -> ReflectionHelpers.getField(thumbnail, "bitmap") != null);
        assertNotNull(ReflectionHelpers.getField(thumbnail, "bitmap"));
        File[] files = new File(CameraConstants.dcimCameraPath).listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options jpeg = jpegBounds(files[0]);
        // The scene PNG is only 400x300, yet the JPEG is 4000x3000, so the saved size comes from
        // the capture reader and not from the scene.
        assertEquals(4000, jpeg.outWidth);
        assertEquals(3000, jpeg.outHeight);

        // Every camera in photo mode, then in video mode, where the shutter records.
        List<Integer> photoCameras = new ArrayList<>();
        List<Integer> videoCameras = new ArrayList<>();
        boolean recorded = false;
        // Each pass records the current camera under photo (mCameraMode 1) or video, then taps
        // switch; the loop ends once the latest dialog is an AlertDialog.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            assertEquals(1, test.mEngineerCameraManager.getState());
            if (test.mCameraMode == 1) {
                photoCameras.add(test.mCameraId);
            } else {
                videoCameras.add(test.mCameraId);
                // Only the first camera seen in video mode records, so the recording path runs
                // once and the other video cameras are only listed.
                if (!recorded) {
                    test.findViewById(R.id.shutter_button_id).performClick();
                    // Waits for state 4 with a video duration above 2100, so the clip is past that
                    // length before the second tap stops it.
                    Host.waitFor(() -> test.mEngineerCameraManager.getState() == 4
                            && test.mEngineerCameraManager.getVideoDuration() > 2100);
                    assertEquals(4, test.mEngineerCameraManager.getState());
                    test.findViewById(R.id.shutter_button_id).performClick();
                    awaitPreview(test.mEngineerCameraManager);
                    recorded = true;
                }
            }
            // Copied into locals because the lambda below needs effectively final values taken
            // before the tap.
            int before = test.mCameraId;
            int mode = test.mCameraMode;
            test.findViewById(R.id.switch_button_id).performClick();
            // The && part binds first: the wait ends on any dialog, or once the camera id or mode
            // has changed and the state is back to 1.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    || (test.mCameraId != before || test.mCameraMode != mode)
                    && test.mEngineerCameraManager.getState() == 1);
        }
        // Photo mode visits cameras 0 to 4 in that order before any video camera.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), photoCameras);
        assertTrue(videoCameras.size() > 0);
        // The recording is published as a video of the capture folder; its frames (width, height,
        // timestamp, RGBA) show the picture: light, with dark corners.
        try (Cursor videos = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.RELATIVE_PATH,
                    MediaStore.Video.Media.DATA},
                MediaStore.Video.Media.MIME_TYPE + " LIKE ?", new String[] {"video/%"}, null)) {
            assertTrue(videos.moveToFirst());
            assertTrue(videos.getString(0).endsWith(".mp4"));
            assertEquals("DCIM/Camera/", videos.getString(1));
            // DataInputStream reads big-endian values: width and height as ints, then an 8-byte
            // timestamp skipped by readLong, then width*height RGBA bytes.
            java.io.DataInputStream video = new java.io.DataInputStream(
                    new java.io.ByteArrayInputStream(Files.readAllBytes(new File(videos.getString(2)).toPath())));
            int width = video.readInt();
            int height = video.readInt();
            video.readLong();
            byte[] frame = new byte[width * height * 4];
            video.readFully(frame);
            // The byte at (height/2*width + width/2)*4 is the red of the centre pixel, e.g. 615680
            // for a 640x480 frame; & 255 turns the signed byte into 0 to 255, with a tolerance of
            // 2.
            assertEquals(230, frame[(height / 2 * width + width / 2) * 4] & 255, 2);
            assertEquals(40, frame[0] & 255, 2);
        }

        // Accepting the end dialog finishes the screen with RESULT_OK, the result CameraTestResult
        // takes as a pass.
        Host.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(test.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
    }

    @Test
    public void aRecordingStartedWhileTheLastOneIsBeingFinishedIsPublishedToo() throws Exception {
        CameraManualTest test = (CameraManualTest) Host.start(
                new Intent("com.oplus.engineercamera.action.CameraManualTest")).get();
        EngineerCameraManager manager = test.mEngineerCameraManager;
        awaitPreview(manager);
        // Taps switch until the screen leaves mode 1, and waits for state 1 after each tap, so
        // recording starts from a video-mode preview.
        while (test.mCameraMode == 1) {
            int before = test.mCameraId;
            test.findViewById(R.id.switch_button_id).performClick();
            Host.waitFor(() -> (test.mCameraId != before || test.mCameraMode != 1) && manager.getState() == 1);
        }
        // The recorder's thread is held, so the first recording is finished after the second starts.
        Looper recorder = ((android.os.HandlerThread) ReflectionHelpers.getField(
                ReflectionHelpers.getField(manager, "videoRecorder"), "handlerThread")).getLooper();
        // The looper read from the recorder's handlerThread above is the one paused inside the
        // loop.
        View shutter = test.findViewById(R.id.shutter_button_id);
        // Two recordings: the recorder looper is paused only after the first one is under way, so
        // the finishing work of the first, and everything after it, stays queued.
        for (int i = 0; i < 2; i++) {
            shutter.performClick();
            Host.waitFor(() -> manager.getState() == 4 && manager.getVideoDuration() > 2100);
            if (i == 0) {
                shadowOf(recorder).pause();
            }
            shutter.performClick();
            awaitPreview(manager);
        }
        // Unpausing and idling run the queued work, so both recordings are finished only now.
        shadowOf(recorder).unPause();
        shadowOf(recorder).idle();
        // IS_PENDING = 0 counts only published entries, so a count of 2 means the first recording
        // was published despite finishing late.
        try (Cursor videos = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.DISPLAY_NAME}, MediaStore.Video.Media.IS_PENDING + " = 0",
                null, null)) {
            assertEquals(2, videos.getCount());
        }
    }

    @Test
    public void testResultTurnsTheChildResultIntoAVerdict() throws Exception {
        ActivityController<? extends Activity> controller = Host.start(new Intent()
                .setClassName(Host.app(), "com.oplus.engineercamera.manualtest.CameraTestResult")
                .putExtra("camera_component_name", CameraManualTest.class.getName()));
        Activity result = controller.get();
        // CameraTestResult starts its child for a result on its own; the wait ends once that start
        // is recorded.
        Host.waitFor(() -> shadowOf(result).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult child = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(CameraManualTest.class.getName(), child.intent.getComponent().getClassName());
        assertTrue(child.intent.getBooleanExtra("KEY_IS_NEED_CHECK_COUNT", false));

        // A child that passes shows the choices; pass gives 1.
        shadowOf(result).receiveResult(child.intent, Activity.RESULT_OK, null);
        View choices = result.findViewById(R.id.judgetment_layout);
        assertEquals(View.VISIBLE, choices.getVisibility());
        result.findViewById(R.id.pass).performClick();
        assertEquals(1, shadowOf(result).getResultCode());

        // A child that fails gives 3 at once.
        Activity failed = Host.start(new Intent()
                .setClassName(Host.app(), "com.oplus.engineercamera.manualtest.CameraTestResult")
                .putExtra("camera_component_name", CameraManualTest.class.getName())).get();
        Host.waitFor(() -> shadowOf(failed).peekNextStartedActivityForResult() != null);
        // RESULT_CANCELED gives code 3 and finishes the screen without showing the choices.
        shadowOf(failed).receiveResult(shadowOf(failed).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(3, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void cameraForwardsTheMmiActionOncePermitted() throws Exception {
        HashMap<String, Object> config = CameraConfig.getStore().getConfigMap();
        // The shared config map is changed in place; put returns the earlier value, which the
        // finally block writes back.
        Object old = config.put("com.oplus.engineercamera.configure.file.observer.support", "1");
        try {
            Activity camera = Host.start(new Intent().setClassName(Host.app(), Camera.class.getName())
                    .putExtra("mmi_action", "com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST")
                    .putExtra("camera_type", 1)
                    .putExtra("mmi_test", true)).get();
            // Camera starts the MMI screen itself and finishes, so the next started activity is
            // the forwarded intent.
            Intent forwarded = shadowOf(camera).getNextStartedActivity();
            assertEquals("com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST", forwarded.getAction());
            assertEquals(1, forwarded.getIntExtra("camera_type", -1));
            // Extras the caller left out are forwarded as 0, apart from focus distance and zoom.
            assertEquals(0, forwarded.getIntExtra("camera_mode", -1));
            assertTrue(forwarded.getBooleanExtra("mmi_test", false));
            // Neither key is present on the forwarded intent, while camera_mode, also left out by
            // the caller, arrives as 0.
            assertTrue(!forwarded.hasExtra("zoom_order") && !forwarded.hasExtra("focus_distance"));
            assertTrue(camera.isFinishing());
            // The flag set above is what makes Camera start FileObserverService as well.
            assertEquals(FileObserverService.class.getName(),
                    shadowOf(camera).peekNextStartedService().getComponent().getClassName());

            // The service logs what is written in the folders it watches.
            new File(CameraMmiTest.outputDir).mkdirs();
            Host.runStarted();
            File written = new File(CameraMmiTest.outputDir, "board.jpg");
            Files.write(written.toPath(), new byte[] {1});
            // Waits for any log line ending in the file name; the assertion then checks its full
            // CREATE form.
            Host.waitFor(() -> ShadowLog.getLogsForTag("FileObserverService").stream()
                    .anyMatch(log -> log.msg.endsWith(written.getName())));
            assertTrue(ShadowLog.getLogsForTag("FileObserverService").stream()
                    .anyMatch(log -> log.msg.startsWith("onEvent, RecursiveFileObserver CREATE: ")
                            && log.msg.endsWith("/board.jpg")));
        } finally {
            config.put("com.oplus.engineercamera.configure.file.observer.support", old);
        }
    }

    @Test
    public void mmiTestCapturesByTypeAndFollowsItsBroadcasts() throws Exception {
        CameraMmiTest test = (CameraMmiTest) Host.start(
                new Intent("com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST")
                        .putExtra("camera_type", 1).putExtra("camera_mode", 1)).get();
        awaitPreview(test.mEngineerCameraManager);
        assertEquals(1, test.mCameraId);

        // camera_type 1 selected camera 1, and the broadcast for the rear flash leaves its mode
        // "off".
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.REAR_FLASH_AUTO"));
        Host.idle();
        // The front camera keeps its flash.
        assertEquals("off", test.mEngineerCameraManager.getFlashMode());

        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.SHUTTER"));
        // The expected path is rootPath plus CameraUtil's name for camera 1 with flash "off"; a
        // length above 0 means the JPEG is written.
        File picture = new File(CameraConstants.rootPath + CameraUtil.getPictureFileName(1, "off", ".jpg"));
        Host.waitFor(() -> picture.length() > 0);
        assertEquals(4000, jpegBounds(picture).outWidth);

        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.EXIT"));
        Host.idle();
        // EXIT finishes the screen once the broadcast is delivered and the looper idles.
        assertTrue(test.isFinishing());
    }

    @Test
    public void mmiTestRearFlashFollowsItsBroadcasts() throws Exception {
        // camera_type 0 opens camera 0, whose flash does follow the rear broadcasts.
        CameraMmiTest test = (CameraMmiTest) Host.start(
                new Intent("com.oplus.engineercamera.action.CameraMmiTest.CAPTURE_VIDEO_TEST")
                        .putExtra("camera_type", 0)).get();
        awaitPreview(test.mEngineerCameraManager);
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.REAR_FLASH_AUTO"));
        Host.idle();
        // After REAR_FLASH_AUTO the mode reads back as "on", not "auto".
        assertEquals("on", test.mEngineerCameraManager.getFlashMode());
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.REAR_FLASH_OFF"));
        Host.idle();
        assertEquals("off", test.mEngineerCameraManager.getFlashMode());
        Host.app().sendBroadcast(new Intent("com.oplus.engineercamera.action.REAR_FOCUS_OFF"));
        Host.idle();
        // Turning focus off shows up as CONTROL_AF_MODE_OFF in the manager's preview builder.
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_MODE_OFF),
                test.mEngineerCameraManager.getPreviewRequestBuilder().get(CaptureRequest.CONTROL_AF_MODE));
    }

    /**
     * A picture of the given shade, with its corners darkened to cornerShade.
     */
    private static void lookAt(int shade, int cornerShade) throws Exception {
        // The four 60x50 rectangles each reach the edges of the 400x300 picture, e.g. 340 + 60 =
        // 400 and 250 + 50 = 300.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(shade, shade, shade));
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(cornerShade, cornerShade, cornerShade));
        for (int[] corner : new int[][] {{0, 0}, {340, 0}, {0, 250}, {340, 250}}) {
            canvas.drawRect(corner[0], corner[1], corner[0] + 60, corner[1] + 50, paint);
        }
        lookAt(picture);
    }

    /**
     * Puts the picture in front of the stand-in camera.
     */
    static void lookAt(Bitmap picture) throws Exception {
        // A temp PNG keeps the picture lossless; the quality of 100 has no effect for PNG.
        File file = File.createTempFile("scene", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property holds the path of the scene file; setUp and whiteboardVerdict clear it
        // again.
        System.setProperty("camera.standin.picture", file.getPath());
    }

    /**
     * Starts the WHITEBOARD_<camera>_CAMERA action with the manual flag, checks it opened
     * cameraId, takes a shot, runs the calculation service it starts, and returns the stored
     * verdict for that camera with flash "off".
     */
    private static int whiteboardVerdict(String camera, int cameraId, boolean evenBoard) throws Exception {
        // An even board has corners at 220 against a 230 centre; an uneven one has corners at 40.
        lookAt(230, evenBoard ? 220 : 40);
        try {
            CameraMmiTest test = (CameraMmiTest) Host.start(
                    new Intent("com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_" + camera + "_CAMERA")
                            .putExtra("manual_whiteboard_test", true)).get();
            assertEquals(cameraId, test.mCameraId);
            awaitPreview(test.mEngineerCameraManager);
            test.findViewById(R.id.shutter_button_id).performClick();
            Host.waitFor(() -> shadowOf(Host.app()).peekNextStartedService() != null);
            Intent calculation = shadowOf(Host.app()).peekNextStartedService();
            // The service intent carries a WhiteBoardAlgoInput whose mPath file must already hold
            // the captured picture.
            assertTrue(new File(((WhiteBoardAlgoInput) calculation.getExtras()
                    .getSerializable("intent_extras_boundle")).mPath).length() > 0);
            Host.runStarted();
            // A result of -1 means no verdict is stored yet, so the wait ends when the service has
            // judged this camera.
            Host.waitFor(() -> WhiteBoardTestCalculateService.getResult(Host.app(), cameraId, "off") != -1);
            return WhiteBoardTestCalculateService.getResult(Host.app(), cameraId, "off");
        } finally {
            System.clearProperty("camera.standin.picture");
        }
    }

    @Test
    public void whiteboardCaptureIsJudgedForEvenShading() throws Exception {
        // The second rear camera's picture is rectified with its distortion calibration first.
        assertEquals(1, whiteboardVerdict("SECOND_REAR", 2, true));
    }

    @Test
    public void whiteboardWithDarkCornersFails() throws Exception {
        // FIRST_REAR opens camera 0; corners at 40 give verdict 0.
        assertEquals(0, whiteboardVerdict("FIRST_REAR", 0, false));
    }

    @Test
    public void whiteboardAfterAManualRunSavesInTheWhiteboardFolder() throws Exception {
        String action = "com.oplus.engineercamera.action.CameraMmiTest.WHITEBOARD_FIRST_REAR_CAMERA";
        // A manual whiteboard run first; the plain start of the same action after it is the case
        // under test.
        Host.start(new Intent(action).putExtra("manual_whiteboard_test", true)).get();
        CameraMmiTest test = (CameraMmiTest) Host.start(new Intent(action)).get();
        // Without the manual flag, imagePath lies in the whiteboard folder, named for the camera
        // with flash "off".
        assertEquals(CameraConstants.whiteboardPath + CameraUtil.getPictureFileName(test.mCameraId, "off", ".jpg"),
                ReflectionHelpers.getField(test, "imagePath"));
    }
}
