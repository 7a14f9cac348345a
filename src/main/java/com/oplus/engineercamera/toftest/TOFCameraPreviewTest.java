/*
 * Shows a live preview from a time-of-flight camera and reports a distance reading taken from its
 * raw frames. onCreate builds the texture view, hands it to a TOFCamera, and attaches a RAW_SENSOR
 * ImageReader through setCalibrateImageReader. onResume stops and reopens camera id 3, and onPause
 * stops it. Each frame the reader delivers is averaged into a millimetre value for the reminder
 * text, then reduced to one byte per sample, written as a bitmap file, read back, rotated and
 * shown in the image view. When EXTRA_MODEL_TEST is set, a timer closes the activity after five
 * seconds.
 */
package com.oplus.engineercamera.toftest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Size;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.nio.ByteBuffer;

import app.util2.CameraUtil;

import app.log.Logger;

public class TOFCameraPreviewTest extends Activity {

    private static final String TAG = "TOFCameraPreviewTest";

    /**
     * Raw frame size requested from the ImageReader; the bitmap written for each frame uses half
     * this width (240) and the full height.
     */
    static final Size TOF_CAMERA_CAPTURE_SIZE = new Size(480, 180);

    /**
     * Reader queue depth; acquireNextImage fails once this many images are held, which is why each
     * callback closes its image.
     */
    private static final int MAX_IMAGES = 3;
    private static final int ROTATE_ANGLE = -90;
    private static final String PREVIEW_IMG = "sdcard/preview.bmp";
    /**
     * Samples above this value count as invalid and are left out of the distance average.
     */
    private static final int TOF_DEPTH_THRESHOLD = 30000;
    private TextureView mTextureView = null;
    private TOFCamera mCameraManager = null;
    private ImageReader mTOFImageReader = null;
    ImageView mImageView = null;
    private boolean mIsExtraModelTest = false;
    TextView mReminderView = null;
    private void initTextureView() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_tof_preview_layout);
        mTextureView = new EngineerCameraTextureView(this);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(3);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_tof_preview_test);
        try {
            // If reading the extra throws, the error is logged and the flag stays false, so no
            // auto-quit timer is started.
            mIsExtraModelTest = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
        } catch (Exception e) {
            Logger.e(TAG, "onCreate, get intent extra error: " + e);
        }
        mImageView = (ImageView) findViewById(R.id.camera_tof_preview_view);
        mReminderView = (TextView) findViewById(R.id.camera_tof_preview_reminder);
        initTextureView();
        mCameraManager = new TOFCamera(this, this.mTextureView);
        // Setup TOF image reader
        mTOFImageReader = ImageReader.newInstance(TOF_CAMERA_CAPTURE_SIZE.getWidth(),
                TOF_CAMERA_CAPTURE_SIZE.getHeight(), ImageFormat.RAW_SENSOR, MAX_IMAGES);
        // With a null handler the callbacks run on the looper of the thread making this call, here
        // the one running onCreate, so the listener can update views directly.
        mTOFImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Logger.debug(TAG, "onImageAvailable");
                Image image = reader.acquireNextImage();
                int i = 0, j = 0;
                long validSum = 0;
                int count = 0;
                long average = 0;
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                final byte[] imageData = new byte[buffer.remaining()];
                buffer.get(imageData);

                // calculate distance, ignoring samples above the depth threshold
                byte[] disanceArray = new byte[imageData.length / 2];
                System.arraycopy(imageData, 0, disanceArray, 0, disanceArray.length);
                int value;
                for (i = 0; i < disanceArray.length; i++) {
                    // Each sample is two bytes, little-endian: bytes 0x10, 0x27 give 10000, which
                    // is added to validSum; bytes 0x40, 0x9C give 40000, which is above the
                    // threshold, so only count grows. The loop runs over half the byte count, so
                    // it covers every complete sample.
                    value = (imageData[2 * i] & 0xFF) + ((imageData[2 * i + 1] & 0xFF) << 8);
                    if (value > TOF_DEPTH_THRESHOLD) {
                        count++;
                    } else {
                        validSum += value;
                    }
                }
                // Averages the valid samples only; if every sample is over the threshold the
                // divisor would be zero, so average stays 0.
                if (disanceArray.length > count) {
                    average = validSum / (disanceArray.length - count);
                }
                mReminderView.setText("Distance: " + average + "mm");

                // convert raw data to 8-bit
                byte[] bAdapterParam128Array = new byte[disanceArray.length / 2];
                for (j = 0; j < bAdapterParam128Array.length; j++) {
                    // Built from disanceArray, which holds the first half of the raw bytes.
                    // Shifting right by two and casting to byte keeps bits 2 to 9 of each 16-bit
                    // sample, so 1000 (0x03E8) becomes 250; the unmasked high byte only changes
                    // bits that the cast drops.
                    bAdapterParam128Array[j] = (byte) (((((disanceArray[2 * j + 1] << 8))
                            + (disanceArray[2 * j] & 0xFF)) >> 2));
                }
                // For a 480x180 frame of two-byte samples with no row padding, 172800 bytes give
                // 43200 output bytes, which is exactly width/2 × height (240 × 180).
                CameraUtil.saveAsBmp(bAdapterParam128Array,
                        TOF_CAMERA_CAPTURE_SIZE.getWidth()/2,
                        TOF_CAMERA_CAPTURE_SIZE.getHeight(), PREVIEW_IMG);
                // rotate bitmap
                Bitmap bitmap = CameraUtil.rotateAndMirrorBitmap(
                        BitmapFactory.decodeFile(PREVIEW_IMG), ROTATE_ANGLE, true);
                mImageView.setBackground(new BitmapDrawable(bitmap));
                // Closing returns the buffer to the reader so that later frames can still be
                // acquired.
                image.close();
            }
        }, null);

        mCameraManager.setTestType(4);
        // The test type and the reader are set here in onCreate, so they are in place before
        // onResume opens the camera.
        mCameraManager.setCalibrateImageReader(null, null, mTOFImageReader);
        if (mIsExtraModelTest) {
            // Five-second countdown with an empty tick; only onFinish does anything.
            CountDownTimer mFinishTimer = new CountDownTimer(5000, 1000) {
               public void onTick(long millisUntilFinished) {};
               public void onFinish() {
                   Logger.i(TAG, "time's up, auto quit");
                   finish();
               }
            };
            mFinishTimer.start();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraManager != null) {
            mCameraManager.stopCamera();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraManager != null) {
            // Stopping first means a resume never opens a camera over a session left from earlier.
            mCameraManager.stopCamera();
            mCameraManager.setCameraId(3);
            mCameraManager.openCamera();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTOFImageReader != null) {
            // The reader is closed only here because it is attached once in onCreate and has to
            // survive pause and resume cycles.
            mTOFImageReader.close();
            mTOFImageReader = null;
        }
    }
}
