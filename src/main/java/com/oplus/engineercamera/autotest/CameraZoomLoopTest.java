/*
 * Runs a camera zoom loop test screen: a texture view is placed in the layout container, a camera
 * manager is built around it for the camera found by type 12, and a seek bar drives zoom between
 * that camera's focal length and its alternate focal length. configureZoomInput and
 * configureOutputSurfaces give the manager a RAW input configuration and a list of output surfaces
 * (the preview plus four image readers), all sized from CameraConfig keys. ZoomLoopHandler moves
 * the seek bar using the progress and maxProgress fields it shares with this activity. The
 * lifecycle callbacks pause, resume and release the manager, and the readers are closed before
 * each rebuild and on destroy.
 */
package com.oplus.engineercamera.autotest;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.params.InputConfiguration;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.utils.ExternFunction;

import java.util.ArrayList;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.SurfaceConfig;
import app.config.CameraConfig;
import app.util2.CameraUtil;

public class CameraZoomLoopTest extends Activity {
    /**
     * Created in onCreate once the preview view exists, and set to null in onDestroy; the null
     * checks in onPause and onResume depend on that.
     */
    EngineerCameraManager cameraController = null;

    private TextureView previewView = null;

    /**
     * Despite its name, this holds the camera id returned for type 12. It is passed as a string to
     * setCameraId and to the physical id lookup.
     */
    int zoomValue = 0;
    SeekBar zoomSeekBar = null;
    TextView zoomIndicator = null;
    /**
     * ZoomLoopHandler reads and writes progress and maxProgress. It sets progress on the seek bar
     * and wraps it to 0 once it passes maxProgress.
     */
    int maxProgress = 0;
    int progress = 0;
    List configList = null;

    private ImageReader previewReader = null;
    private ImageReader masterReader = null;
    private ImageReader wideReader = null;
    private ImageReader teleReader = null;
    // input
    private InputConfiguration inputConfig = null;

    /**
     * Attached only to previewReader; the other three readers get no listener.
     */
    private ImageReader.OnImageAvailableListener imageListener = new NoOpImageListener(this);

    /**
     * Holds a direct reference to this activity; onPause removes its pending what-1 messages.
     */
    Handler handler = new ZoomLoopHandler(this);
    private CaptureCallback captureCallback = new CaptureClickListener(this);

    /**
     * Must run after setContentView, because the container is looked up in the inflated layout.
     */
    private void setupPreviewView() {
        previewView = new EngineerCameraTextureView(this);
        FrameLayout containerFL = (FrameLayout) findViewById(R.id.camera_layout_id);
        ((EngineerCameraTextureView) previewView).setPreviewType(2);
        ((EngineerCameraTextureView) previewView).setFoldingType(CameraUtil.getFoldingType());
        containerFL.addView(previewView);
    }

    public void configureZoomInput() {
        // On MTK platforms no input configuration is set. Otherwise a RAW_SENSOR input of the
        // configured size is handed to the manager.
        if (!ExternFunction.isMTKPlatform()) {
            // 从config中读取配置
            Size inputSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.input.size");
            inputConfig = new InputConfiguration(inputSize.getWidth(), inputSize.getHeight(), ImageFormat.RAW_SENSOR);
            cameraController.setInputConfiguration(inputConfig);
        }
    }

    public void configureOutputSurfaces() {
        // Closing first means this can be called again without leaving the previous four readers
        // open.
        closeImageReaders();
        // 从config中读取配置
        Size previewSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.preview.size");
        Size rawSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.raw.size");
        Size masterSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.master.size");
        Size wideSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.wide.size");
        Size teleSize = CameraConfig.getSize("com.oplus.engineercamera.configure.sat.zoom.tele.size");
        List outputSurfaces = new ArrayList();
        // 配置Preview
        SurfaceTexture previewSurfaceTexture = previewView.getSurfaceTexture();
        previewSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        outputSurfaces.add(new SurfaceConfig(new Surface(previewSurfaceTexture)));

        // On MTK each YUV reader is tied to a physical camera id (main, sub, third) taken from the
        // logical camera's physical id list. Otherwise the same readers are added without a
        // physical id. In both branches the order is preview, RAW, master, wide, tele.
        if (ExternFunction.isMTKPlatform()) {
            // 先获取集合ID列表
            String[] ids = Camera2Characteristics.getPhysicalCameraIds(String.valueOf(zoomValue));
            // Each reader buffers at most 3 images; the RAW stream uses rawSize, not previewSize.
            previewReader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(),
                    ImageFormat.RAW_SENSOR, 3);
            previewReader.setOnImageAvailableListener(imageListener, handler);
            outputSurfaces.add(new SurfaceConfig(previewReader.getSurface()));
            // MASTER
            String mainPhysicalId = Camera2Characteristics.getMainPhysicalId(ids);
            masterReader = ImageReader.newInstance(masterSize.getWidth(), masterSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(masterReader.getSurface(), mainPhysicalId));
            // WIDE
            String subPhysicalId = Camera2Characteristics.getSubPhysicalId(ids);
            wideReader = ImageReader.newInstance(wideSize.getWidth(), wideSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(wideReader.getSurface(), subPhysicalId));
            // TELE
            String thirdPhysicalId = Camera2Characteristics.getThirdPhysicalId(ids);
            teleReader = ImageReader.newInstance(teleSize.getWidth(), teleSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(teleReader.getSurface(), thirdPhysicalId));
        } else {
            previewReader = ImageReader.newInstance(rawSize.getWidth(), rawSize.getHeight(),
                    ImageFormat.RAW_SENSOR, 3);
            previewReader.setOnImageAvailableListener(imageListener, handler);
            outputSurfaces.add(new SurfaceConfig(previewReader.getSurface()));
            // MASTER
            masterReader = ImageReader.newInstance(masterSize.getWidth(), masterSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(masterReader.getSurface()));
            // WIDE
            wideReader = ImageReader.newInstance(wideSize.getWidth(), wideSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(wideReader.getSurface()));
            // TELE
            teleReader = ImageReader.newInstance(teleSize.getWidth(), teleSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            outputSurfaces.add(new SurfaceConfig(teleReader.getSurface()));
        }
        cameraController.setPreviewSurfaceList(outputSurfaces);
    }

    /**
     * Each reader is closed and then nulled, so a second call skips any reader that is already
     * closed.
     */
    private void closeImageReaders() {
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        if (masterReader != null) {
            masterReader.close();
            masterReader = null;
        }
        if (wideReader != null) {
            wideReader.close();
            wideReader = null;
        }
        if (teleReader != null) {
            teleReader.close();
            teleReader = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupPreviewView looks up the container, and the view must
        // exist before the manager is built around it.
        setContentView(R.layout.camera_zoom_loop_test);
        setupPreviewView();
        cameraController = new EngineerCameraManager(this, previewView);
        cameraController.setCameraEventListener(captureCallback);

        zoomValue = Camera2Characteristics.findCameraIdByType(12);
        cameraController.setOperationMode(32769);

        zoomSeekBar = (SeekBar) findViewById(R.id.camera_zoom_controller);
        zoomIndicator = (TextView) findViewById(R.id.zoom_indicator);

        // The listener gets the focal length as its lower bound and the alternate focal length as
        // its upper bound.
        float maxZoom = Camera2Characteristics.getAlternateFocalLength(zoomValue);
        float minZoom = Camera2Characteristics.getFocalLength(zoomValue);
        zoomSeekBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this, minZoom, maxZoom));
    }

    @Override
    protected void onDestroy() {
        // The manager is released before the readers are closed, and the handler reference is
        // dropped just before the superclass call.
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        closeImageReaders();
        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops queued zoom steps so the seek bar stops moving while the activity is paused.
        handler.removeMessages(1);
        if (cameraController != null) {
            cameraController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraController != null) {
            // The camera id is set on every resume, before resume() is called.
            cameraController.setCameraId("" + zoomValue);
            cameraController.resume();
        }
    }
}
