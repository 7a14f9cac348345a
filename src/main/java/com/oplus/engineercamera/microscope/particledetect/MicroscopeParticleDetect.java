/*
 * Runs a camera screen that checks one captured frame for particles and shows pass or fail.
 * onCreate wires up the preview view, the camera manager, the lamp controller and the shutter,
 * then picks a camera id and capture size. onResume builds an ImageReader at that size and gives
 * it to the camera manager before resuming it. A shutter tap starts a capture, and
 * ParticleImageAvailableListener passes each frame's luma bytes to a background
 * ParticleDetectTask. ParticleResultUpdater then writes the verdict on the UI thread. The helper
 * classes read this class's package-private fields directly.
 */
package com.oplus.engineercamera.microscope.particledetect;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Size;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.util.Arrays;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

public class MicroscopeParticleDetect extends Activity {
    private static final String CLASS_NAME = "MicroscopeParticleDetect";

    /**
     * Created once with the activity and attached to every ImageReader that onResume builds, so
     * its back-reference survives pause and resume.
     */
    private final ParticleImageAvailableListener imageListener = new ParticleImageAvailableListener(this);
    EngineerCameraManager cameraController = null;
    BreathLampController flashController = null;

    TextView resultText = null;
    ImageView shutterView = null;

    private int cameraId = 0;
    /**
     * These stay 0 unless initData finds a size. ParticleDetectTask passes the same values to the
     * native detector, so they must describe the reader's frames.
     */
    int captureWidth = 0;
    int captureHeight = 0;
    private int imageFormat = ImageFormat.YUV_420_888;
    private ImageReader imageReader = null;
    TestItem testType = TestItem.MICROSCOPE_PARTICLE_DETECT;

    private void initData() {
        cameraId = Camera2Characteristics.findCameraIdByType(19);
        StreamConfigurationMap map = Camera2Characteristics.getStreamConfigurationMap(cameraId);
        if (null != map) {
            Size[] sizes = map.getOutputSizes(imageFormat);
            int sizeNum = (sizes == null) ? 0 : sizes.length;
            if (sizeNum > 0) {
                // The target ratio is 4:3, about 1.333. The full list of YUV output sizes is
                // handed to CameraUtil unfiltered.
                float androidRatio = 4f / 3f;
                Size imageSize = CameraUtil.chooseOptimalCaptureSize(Arrays.asList(sizes), androidRatio);
                if (null != imageSize) {
                    captureWidth = imageSize.getWidth();
                    captureHeight = imageSize.getHeight();
                }
            }
        }
        Logger.debug(CLASS_NAME, "initData, mCameraId: " + cameraId
                + ", mCaptureSizeWidth: " + captureWidth + ", mCaptureSizeHeight: " + captureHeight);
    }

    private void setupImageReader() {
        // Up to three images can be held at once, and the listener closes each one right after
        // copying it, so slots come back between frames. With a null handler, callbacks run on the
        // looper of the calling thread, which is the main thread when called from onResume.
        imageReader = ImageReader.newInstance(captureWidth, captureHeight, imageFormat, 3);
        imageReader.setOnImageAvailableListener(imageListener, null);
        if (null != cameraController) {
            cameraController.setImageReader(imageReader);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_microscope_particle_detect);

        TextureView textureView = findViewById(R.id.particle_detect_texture_view);
        EngineerCameraTextureView engineerTextureView = (EngineerCameraTextureView) textureView;
        engineerTextureView.setPreviewType(2);
        engineerTextureView.setFoldingType(CameraUtil.getFoldingType());

        cameraController = new EngineerCameraManager(this, textureView, null, null, null);
        cameraController.setCameraEventListener(new ParticleCameraCallback(this));
        flashController = new BreathLampController(this);
        resultText = findViewById(R.id.particle_detect_result_tv);
        shutterView = findViewById(R.id.particle_detect_shutter_view);
        shutterView.setOnClickListener(new ParticleShutterClickListener(this));

        // cameraId must be filled in here before onResume passes it to setCameraId.
        initData();
    }

    @Override
    protected void onDestroy() {
        if (null != cameraController) {
            cameraController.release();
        }
        // The reader is closed after the camera manager is released, so the manager is torn down
        // before the output it was given.
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (null != flashController) {
            // The lamp goes off on every pause. ParticleCameraCallback turns it back on when the
            // next preview completes.
            flashController.setBreathingLampState(false);
        }
        if (null != cameraController) {
            cameraController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new reader is built and handed to the manager on every resume, before resume() starts
        // the camera.
        setupImageReader();
        if (null != cameraController) {
            cameraController.setCameraId(String.valueOf(cameraId));
            cameraController.resume();
        }
        super.onResume();
    }
}
