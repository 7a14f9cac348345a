/*
 * Activity that runs the AE sync camera test: it shows a preview, lets ISO and exposure time be
 * set with vertical seek bars, and drives the camera through an EngineerCameraManager. Its capture
 * and image listeners and the UI handler read and write this activity's fields to report results.
 * While resumed, broadcast actions can press the shutter or close the test. On every pause the
 * static result code is saved as the test item's result; on destroy the background thread, pending
 * UI messages and the camera are released.
 */
package com.oplus.engineercamera.aesynctest;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.ui.VerticalSeekBar;
import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.ImageProcessingUtilJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.type.TestItem;
import app.log.Logger;

public class CameraAeSyncTest extends Activity {

	private static final String TAG = "CameraAeSyncTest";

	/**
	 * Static, so the last result outlives this activity until onCreate resets it; 1 is saved as
	 * pass, any other value as result 3.
	 */
	public static int resultCode = -1;

	int frameCount = 0;
	int retryCount = 0;

	// 曝光范围
	private static final int[] exposureRange = { 0, 200000000 };

	/**
	 * RG bounds shown with each average; onCreate replaces the default pair with the MTK pair on
	 * MTK platforms.
	 */
	private static final int[] defaultRgRange = { 196, 212 };
	private static final int[] mtkRgRange = { 146, 262 };

	/**
	 * Entries passed to CameraUtil.dumpHalFilesAsync in onCreate; each holds three paths and a
	 * numeric argument.
	 */
	private static final BackupFileInfo[] snFiles = {
			new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin",
					"/sdcard/rear_camera_SN.bin",
					"/data/engineercamera/rear_camera_SN.bin",
					17),
			new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
					"/sdcard/rear_second_camera_SN.bin",
					"/data/engineercamera/rear_second_camera_SN.bin",
					17),
			new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin",
					"/sdcard/rear_third_camera_SN.bin",
					"/data/engineercamera/rear_third_camera_SN.bin",
					17) };

	private TextureView previewView = null;

	Button shutterButton = null;

	String lastResult = "";
	EngineerCameraManager cameraController = null;
	ImageReader imageReader = null;
	TextView aeSyncResultView = null;

	// 广播监听
	private MmiReceiver mmiReceiver = null;
	Activity activity = null;
	ImageProcessingUtilJNI imageProcessor = null;

	CameraAeSyncJNI syncJni = null;
	int cameraId = 0;

	HandlerThread backgroundThread = null;
	Handler backgroundHandler = null;

	int cameraType = 0;
	String resultMessage = null;

	private VerticalSeekBar isoSeekBar = null;
	VerticalSeekBar exposureSeekBar = null;

	int isoValue = 150;
	int exposureTimeValue = 0;

	TextView isoTextView = null;
	TextView exposureTimeTextView = null;

	boolean isRunning = false;

	boolean inWritingEeprom = false;

	int[] rgRange = defaultRgRange;

	TextView rgAverageTextView = null;

	/**
	 * Available capture request keys, searched by name in writeDataToEeprom.
	 */
	List availableKeys = null;
	CaptureRequest.Key aeModeKey = null;

	List resultKeys = null;
	CaptureResult.Key resultKey = null;

	/**
	 * Built during construction on the main thread, so AeSyncHandler runs its messages there.
	 */
	Handler uiHandler = new AeSyncHandler(this);

	// 接收到ImageReader的图像数据
	ImageReader.OnImageAvailableListener imageListener = new RawImageListener(
			this);

	private CaptureCallback stateCallback = new CaptureFlowListener(this);

	// 接收到拍照完成数据
	private CameraCaptureSession.CaptureCallback captureCallback = new AeSyncCaptureCallback(
			this);

	/**
	 * Builds the preview TextureView in code and adds it to the layout; this must happen before
	 * the EngineerCameraManager is created, because the manager is given this view.
	 */
	private void initPreview() {

		previewView = new EngineerCameraTextureView(this);
		FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
		((EngineerCameraTextureView) previewView)
				.setPreviewType(2);
		int foldingType = CameraUtil.getFoldingType();

		((EngineerCameraTextureView) previewView).setFoldingType(foldingType);
		previewLayout.addView(previewView);
	}

	/**
	 * Reads the whole file in 1024-byte chunks, decoding each chunk with the default charset; on
	 * any exception it returns null, and the stream is closed in every case.
	 */
	final String readFileToString(String filePath) {

		FileInputStream fileInputStream = null;

		try {

			fileInputStream = new FileInputStream(filePath);

			byte[] byteArray = new byte[1024];

			StringBuilder builder = new StringBuilder("");

			int readBytes = 0;

			// The loop stops when read reports end of file with -1.
			while ((readBytes = fileInputStream.read(byteArray)) > 0)
				builder.append(new String(byteArray, 0, readBytes));

			return builder.toString();

		} catch (Exception e) {

			e.printStackTrace();

			return null;

		}

		finally {
			if (null != fileInputStream)
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Called from onResume and undone in onPause, so shutter and exit broadcasts act only while
	 * the activity is in the foreground.
	 */
	private void registerMmiReceiver() {

		Logger.verbose(TAG, "registerMmiReceiver");

		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.oplus.engineercamera.action.SHUTTER");

		intentFilter.addAction("com.oplus.engineercamera.action.EXIT");

		mmiReceiver = new MmiReceiver(this);

		registerReceiver(mmiReceiver, intentFilter);

	}

	/**
	 * Opens the file in append mode, so each call adds one line after any existing content;
	 * failures are printed and otherwise ignored.
	 */
	private void appendLineToFile(String path, String line) {

		FileOutputStream outputStream = null;

		PrintStream stream = null;

		try {

			outputStream = new FileOutputStream(path, true);

			stream = new PrintStream(outputStream);

			stream.println(line);

			stream.close();

		} catch (Exception e) {

			e.printStackTrace();

		}

		finally {

			if (outputStream != null)

				try {

					outputStream.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

		}

	}

	/**
	 * Puts the dataType array on the preview request under the key found by name and pushes it
	 * with updatePreview; if the key is not among the available keys, nothing is sent and only the
	 * debug log is written.
	 */
	final void writeDataToEeprom(int[] dataType) {

		Logger.debug("CameraAeSyncTest",
				"writeBin2Eeprom dataType: " + Arrays.toString(dataType));

		CaptureRequest.Builder builder = cameraController
				.getPreviewRequestBuilder();
		CaptureRequest.Key key = EngineerCameraMetaData.findAnyCaptureRequest(
				availableKeys, "com.oplus.engineercamera.eeprom.aesync.mode");

		if (key != null) {
			builder.set(key, dataType);
			cameraController.updatePreview();

			Logger.verbose("CameraAeSyncTest", "writeBin2Eeprom, success");

		}
	}

	/**
	 * A shutter action clicks the shutter button and an exit action finishes the activity; any
	 * other action is only logged.
	 */
	protected void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		Logger.verbose(TAG, "handleBroadcast, action: " + action);

		if (TextUtils.equals(action, "com.oplus.engineercamera.action.SHUTTER"))
			shutterButton.performClick();
		else if (TextUtils.equals(action, "com.oplus.engineercamera.action.EXIT"))
			finish();
	}

	/**
	 * For camera types 0, 2 and 6 this loads the configured exposure time (e.g. type 2 reads the
	 * second rear key), while other types keep the current value. It then sets the title and sends
	 * ISO and exposure both to the seek bars and to the controller.
	 */
	public void updateControlsForCamera(int type)
	{

		String confName = null;

		if (type == 0)
		{

			confName = "com.oplus.engineercamera.configure.ae.sync.rear.exposuretime";

			exposureTimeValue = CameraConfig.getInt(confName);

		} else if (2 == type)
		{

			confName = "com.oplus.engineercamera.configure.ae.sync.second.rear.exposuretime";

			exposureTimeValue = CameraConfig.getInt(confName);

		} else if (6 == type)
		{

			confName = "com.oplus.engineercamera.configure.ae.sync.third.rear.exposuretime";

			exposureTimeValue = CameraConfig.getInt(confName);

		}

		setTitle(Camera2Characteristics.getCameraTypeNameId(type));
		isoSeekBar.setProgress(isoValue);
		cameraController.setIso(isoValue);
		exposureSeekBar.setProgress(exposureTimeValue);
		cameraController.setExposureTime(exposureTimeValue);

	}

	/**
	 * formatLines runs first; the five line fields are then appended in order, with the file
	 * reopened for each line.
	 */
	public void writeAllToFile(String path, AeSyncEepromData sync) {

		sync.formatLines();
		appendLineToFile(path, sync.firstLine);
		appendLineToFile(path, sync.secondLine);
		appendLineToFile(path, sync.thirdLine);
		appendLineToFile(path, sync.fourthLine);
		appendLineToFile(path, sync.fifthLine);

	}

	public void startBackgroundThread() {

		Logger.debug(TAG, "startBackgroundThread");

		backgroundThread = new HandlerThread("BackgroundThread");
		backgroundThread.start();

		// getLooper waits until the started thread has its looper, so the handler is bound to the
		// background thread.
		backgroundHandler = new AeSyncBackgroundHandler(this,
				backgroundThread.getLooper());
	}

	public void stopBackgroundThread() {

		if (null != backgroundThread) {

			Logger.debug(TAG, "stopBackgroundThread");
			// quitSafely lets already queued messages finish before the looper stops; clearing the
			// fields makes a second call do nothing.
			backgroundThread.quitSafely();
			backgroundThread = null;
			backgroundHandler = null;

		}

	}

	public void unregisterMmiReceiver() {

		Logger.verbose(TAG, "unregisterMmiRegister");

		// The null check and reset make repeated calls do nothing.
		if (mmiReceiver != null) {

			unregisterReceiver(mmiReceiver);

			mmiReceiver = null;
		}

	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		setContentView(R.layout.camera_ae_sync_test);

		// Clears the previous run's static result before a new run starts.
		resultCode = -1;

		startBackgroundThread();

		CameraUtil.dumpHalFilesAsync(snFiles);

		if (ExternFunction.isMTKPlatform())

			rgRange = mtkRgRange;

		imageProcessor = new ImageProcessingUtilJNI();

		syncJni = new CameraAeSyncJNI();

		File dir = new File("/sdcard/camera_ae_sync/");

		// Created only if it does not exist yet.
		if (!dir.exists())

			dir.mkdirs();

		activity = this;

		initPreview();

		cameraController = new EngineerCameraManager(this, previewView, null,

				null, captureCallback);

		cameraController.setCameraEventListener(stateCallback);

		cameraController
				.setOperationMode(36904);

		// The camera type comes from the launching intent, defaulting to 0, and is mapped to a
		// camera id.
		cameraType = getIntent().getIntExtra("camera_type", 0);

		cameraId = Camera2Characteristics.findCameraIdByType(cameraType);

		aeSyncResultView = (TextView) findViewById(R.id.camera_ae_sync_result);
		rgAverageTextView = (TextView) findViewById(R.id.rgaverage_tv);

		isoSeekBar = (VerticalSeekBar) findViewById(R.id.camera_iso_controller);

		isoTextView = (TextView) findViewById(R.id.iso_tv);

		// Only the maximum ISO is applied, to the seek bar; the minimum ISO and both exposure
		// limits read below are only logged, and the exposure bar uses the fixed range maximum
		// instead.
		int maxIso = Camera2Characteristics.getMaxPostRawBoost(cameraId);
		int minIso = Camera2Characteristics.getMinSensitivity(cameraId);

		isoSeekBar.setMax(maxIso);
		isoSeekBar.setProgress(isoValue);

		isoSeekBar
				.setOnSeekBarChangeListener(new IsoSeekBarListener(this));

		exposureSeekBar = (VerticalSeekBar) findViewById(R.id.camera_exposure_time_controller);
		exposureTimeTextView = (TextView) findViewById(R.id.exposure_time_tv);

		long maxExposureTime = Camera2Characteristics.getMaxExposureTime(cameraId);

		long minExposureTime = Camera2Characteristics.getMinExposureTime(cameraId);
		exposureSeekBar.setMax(exposureRange[1]);
		exposureSeekBar.setProgress(exposureTimeValue);
		exposureSeekBar
				.setOnSeekBarChangeListener(new ExposureSeekBarListener(this));

		Logger.debug(TAG, "onCreate, maxIso: " + maxIso + ", minIso: " + minIso
				+ ", maxExposuerTime: " + maxExposureTime + ", minExposure: "
				+ minExposureTime);

		// Overwrites the exposure progress set above with the configured value for this type and
		// sends ISO and exposure to the controller.
		updateControlsForCamera(cameraType);

		shutterButton = (Button) findViewById(R.id.shutter_button_id);

		shutterButton.setOnClickListener(new RetryClickListener(this));

	}

	@Override
	protected void onDestroy() {

		// Pending UI messages are dropped before the controller is released and nulled, so a
		// queued reopen message cannot reach it.
		stopBackgroundThread();

		if (uiHandler != null)
			uiHandler.removeCallbacksAndMessages(null);

		if (cameraController != null) {
			cameraController.release();
			cameraController = null;
		}

		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();

		unregisterMmiReceiver();

		// Saved on every pause, so a run that never reached result code 1 is recorded as 3.
		if (1 == resultCode)
			CameraUtil.saveSingleItemTestResultA(getIntent(),
					TestItem.CAMERA_AE_SYNC, 1);
		else
			CameraUtil.saveSingleItemTestResultA(getIntent(),
					TestItem.CAMERA_AE_SYNC, 3);

		if (cameraController != null)
			cameraController.pause();

	}

	@Override
	protected void onResume() {

		super.onResume();

		registerMmiReceiver();

		if (cameraController != null) {

			// The id is set as a string on every resume before the controller resumes, so the
			// camera chosen in onCreate is the one reopened.
			cameraController.setCameraId("" + cameraId);
			cameraController.resume();

		}

	}

}
