/*
 * Runs an after-sale stereo calibration for a three-camera rear module by opening one logical
 * camera and routing its main, wide and tele physical streams into three RAW_SENSOR image readers.
 * onCreate picks normal or extension mode from the intent action, which sets the working
 * directories and, in extension mode, the far tele file names. initCalibrationPaths then seeds
 * each directory with calibrationCfg.xml and inputparam.xml. DAC codes read from 8-byte files are
 * pushed into the preview request with autofocus off and are also passed to runCalibration.
 * runCalibration calls the native solver for one camera pair and stores its output through
 * EngineerHalHelper; the result codes and done flags drive the on-screen verdict and the exit
 * dialog.
 */
package com.oplus.engineercamera.aftersaletripletest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.camera.Camera2Characteristics;
import app.camera.EngineerCameraManager;
import app.camera.EngineerCameraMetaData;
import app.config.CameraConfig;
import app.config.ConfigDataBase;
import app.log.Logger;
import app.util2.BackupFileInfo;
import app.util2.CameraUtil;
import app.util2.EngineerHalHelper;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.aftersaledualtest.CalibrationRectView;
import com.oplus.engineercamera.aftersaledualtest.CameraAfterSaleDualCalibrationJNI;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class CameraAfterSaleEfficiencyTripleCalibration extends Activity {
    /**
     * These five config file paths are assigned in the static block from ConfigDataBase.configDir.
     * prepareCalibrationFiles uses them as the first source before falling back to bundled assets.
     */
    private static final String mwCalibrationCfgPath;
    private static final String mwInputParamPath;
    private static final String mtCalibrationCfgPath;
    private static final String mt105CalibrationCfgPath;
    private static final String mtInputParamPath;
    /**
     * Logical camera id found by type in onCreate. onResume hands it to the controller, and
     * initImageReaders uses it to look up the three physical ids.
     */
    int cameraIDs = 0;
    int mMainImageWidth = 0;
    int mMainImageHeight = 0;
    int mWideImageWidth = 0;
    int mWideImageHeight = 0;
    int mTeleImageWidth = 0;
    int mTeleImageHeight = 0;
    private ImageReader mMainImageReader = null;
    private ImageReader mWideImageReader = null;
    private ImageReader mTeleImageReader = null;

    private Size mMainSize = null;
    private Size mWideSize = null;
    private Size mTeleSize = null;

    boolean mbCaptureing = false;

    EngineerCameraManager mCameraController = null;
    private TextureView mTextureView = null;

    Button mPictureButton_middle = null;
    Button mTestButton = null;
    TextView mResultTextView = null;

    /**
     * Both DAC flags are reset by initCalibrationPaths; readAndUpdateDacFromHidl sets
     * mbReadDacComplete once its file reads are over, whether they succeeded or not.
     */
    boolean mbDacValueUpdatedInHal = false;
    boolean mbReadDacComplete = false;
    /**
     * DAC codes start at 0 and keep that value unless an 8-byte read in readAndUpdateDacFromHidl
     * succeeds.
     */
    int mMainCameraDacValue = 0;
    int mWideCameraDacValue = 0;
    int mTeleCameraDacValue = 0;
    String logStrForResult = "";

    CalibrationRectView mChartFrame = null;

    boolean mMainCaliRightflag = false;
    boolean mWideCaliRightflag = false;
    boolean mTeleCaliRightflag = false;

    /**
     * readAndUpdateDacFromHidl calls build() on this builder and writes the DAC key into it, so it
     * must be set before that method runs.
     */
    CaptureRequest.Builder mPreviewRequestBuilder = null;

    /**
     * Reset to 0 by initCalibrationPaths; runCalibration takes its own parameter of the same name
     * and does not read this field.
     */
    int calibrationnumber = 0;
    boolean mModelTestflag = false;

    /**
     * Returns the native solver's code, where 0 means success. Number 0 pairs main with wide using
     * the mw paths and DACs; any other number pairs main with tele. A success is turned into -1 if
     * the output file can't be read back.
     */
    final int runCalibration(int calibrationnumber) {
        float[] mFocalLenthlist = new float[2];
        int[] mDACvalue = new int[2];
        // The focal length list passed to the solver is always {1.0, 2.0}, and both arrays are
        // passed with a count of 2.
        mFocalLenthlist[0] = 1.0f;
        mFocalLenthlist[1] = 2.0f;
        mDACvalue[0] = 0;
        mDACvalue[1] = 0;

        String mOutputCalibrationfilepath;
        String mOutputCalibrationfile;
        String mStereoParametersfilepath;
        String mStereoParametersfile;
        // The path variables below are instance fields set by initCalibrationPaths, so that method
        // must have run first; otherwise the path fields are still null.
        if (calibrationnumber == 0) {
            mOutputCalibrationfilepath = mwCalibrationDir;
            mStereoParametersfilepath = mwStereoParamsPath;
            mStereoParametersfile = mwStereoParamsName;
            mOutputCalibrationfile = mwStereoOutputName;
            mDACvalue[0] = mMainCameraDacValue;
            mDACvalue[1] = mWideCameraDacValue;
        } else {
            mOutputCalibrationfilepath = mtCalibrationDir;
            mStereoParametersfilepath = mtStereoParamsPath;
            mStereoParametersfile = mtStereoParamsName;
            mOutputCalibrationfile = mtStereoOutputName;
            mDACvalue[0] = mMainCameraDacValue;
            mDACvalue[1] = mTeleCameraDacValue;
        }

        // These inputs are the copies that prepareCalibrationFiles placed in the same directory
        // the solver writes into.
        String mInputCalibrationfile = mOutputCalibrationfilepath + "calibrationCfg.xml";
        String mInputParametersfile = mOutputCalibrationfilepath + "inputparam.xml";

        StringBuilder logStrForResult = new StringBuilder();
        logStrForResult.ensureCapacity(1024);
        // setLength(1024) pads the buffer with 1024 null characters. The finish message is then
        // inserted ahead of them, so the string passed to the solver is that message followed by
        // the padding.
        logStrForResult.setLength(1024);
        logStrForResult.insert(0, this.getResources().getString(R.string.camera_verifacation_finish));

        int result = CameraAfterSaleDualCalibrationJNI.DoCalibrationWithRetCode(
                mInputCalibrationfile, mInputParametersfile, mOutputCalibrationfilepath,
                mStereoParametersfilepath, mOutputCalibrationfilepath, mFocalLenthlist, 2,
                mDACvalue, 2, new String(logStrForResult));
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "doCalculation, caculate result is " + result);
        if (result == 0) {
            Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "doCalculation, saved by EngineerHidlHelper");
            // The file read back is the output name inside the calibration directory. It is stored
            // under the stereo params name, which initCalibrationPaths sets to the same value for
            // each pair.
            byte[] buffer = CameraUtil.readFileToBytes(mOutputCalibrationfilepath + mOutputCalibrationfile);
            if (buffer == null) {
                Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "doCalculation, a certain error happens, the img is null");
                result = -1;
            } else {
                EngineerHalHelper.saveVendorFile(mStereoParametersfile, buffer);
            }
        } else {
            Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "doCalculation, caculate failed");

        }
        return result;
    }

    /**
     * Copies each of the two input files into the pair's calibration directory only when it is
     * missing there, taking it from the persist config path if that exists and from the asset
     * folder otherwise. A file already present is never replaced, so later config changes are not
     * picked up until it is deleted.
     */
    private void prepareCalibrationFiles(String persistCfg, String persistParam, String assetFolder,
                                         int calibrationnumber) {
        // Number 0 selects the mw directory and anything else the mt directory, the same split
        // that runCalibration uses.
        String calibrationDir = calibrationnumber == 0 ? mwCalibrationDir : mtCalibrationDir;
        String calibrate = calibrationDir + "calibrationCfg.xml";
        String Parameters = calibrationDir + "inputparam.xml";
        File targetDir = new File(calibrationDir);
        // The directory is created first so that both copy paths below have a place to write to.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File targetFile = new File(calibrate);
        if (!targetFile.exists()) {
            File persistFile = new File(persistCfg);
            if (persistFile.exists()) {
                CameraUtil.copyFile(persistCfg, targetFile.getAbsolutePath());
            } else {
                Logger.d("CameraAfterSaleEfficiencyTripleCalibration", persistCfg + " not found! use default file");
                CameraUtil.copyAssetToFile(this, assetFolder, "calibrationCfg.xml", calibrationDir);
            }
        }

        targetFile = new File(Parameters);
        if (!targetFile.exists()) {
            File persistFile = new File(persistParam);
            if (persistFile.exists()) {
                CameraUtil.copyFile(persistParam, targetFile.getAbsolutePath());
            } else {
                Logger.d("CameraAfterSaleEfficiencyTripleCalibration", persistParam + " not found! use default file");
                CameraUtil.copyAssetToFile(this, assetFolder, "inputparam.xml", calibrationDir);
            }
        }
    }

    /**
     * Sizes the chart guide as a square centred on the preview, with a side of previewWidth times
     * a ratio. The ratio comes from each calibrationCfg.xml, or from a config-based fallback. The
     * guide must be laid out after the texture view has been measured, since it reads the view's
     * measured size and position.
     */
    final void initChartViewPosition() {
        float mainChartRatio = CameraAfterSaleDualCalibrationJNI.getChartRatio(mwCalibrationDir + "calibrationCfg.xml");
        float teleChartRatio = CameraAfterSaleDualCalibrationJNI.getChartRatio(mtCalibrationDir + "calibrationCfg.xml");

        // A ratio of 0 or less, or above 1, is replaced. For example, a config value of 2000 with
        // a main height of 3000 gives 2000 * 19.15 / 40 / 3000 ≈ 0.319 for main and ≈ 0.255 for
        // tele, since tele divides by 50.
        if (0.0f >= mainChartRatio || 1.0f < mainChartRatio) {
            mainChartRatio = (CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.triple.calibrate.aftersale.focus.lens") * 19.15f / 40.0f) / mMainImageHeight;
        }
        if (0.0f >= teleChartRatio || 1.0f < teleChartRatio) {
            teleChartRatio = (CameraConfig.getInt(
                    "com.oplus.engineercamera.configure.triple.calibrate.aftersale.focus.lens") * 19.15f / 50.0f) / mMainImageHeight;
        }

        // Normally the smaller ratio is used, so the frame fits the smaller chart. Extension mode
        // calibrates only main/tele and so uses the tele ratio alone.
        float chartRatio = Math.min(mainChartRatio, teleChartRatio);
        if (isMtAfterSaleExtension) {
            chartRatio = teleChartRatio;
        }

        int previewWidth = mTextureView.getMeasuredWidth();
        int previewHeight = mTextureView.getMeasuredHeight();

        // For example, a 1080-wide preview with ratio 0.319 gives rectSize ≈ 344.5, so rectLeft ≈
        // 367.7 plus the view's x. The top uses the same side length, which makes the rect a
        // square.
        float rectSize = previewWidth * chartRatio;
        float rectLeft = (previewWidth - rectSize) / 2 + mTextureView.getX();
        float rectRight = rectLeft + rectSize;
        float rectTop = (previewHeight - rectSize) / 2 + mTextureView.getY();
        float rectBottom = rectTop + rectSize;
        mChartFrame.setRect(rectLeft, rectTop, rectRight, rectBottom, true);
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "initChartViewPosition, " + "chartSizeRatioInPicture: " + chartRatio +
                ", rectSize: " + rectSize + ", rectLeft: " + rectLeft + ", rectRight: " + rectRight + ", rectTop: " + rectTop + ", rectBottom: " +
                rectBottom + ", previewWidth: " + previewWidth);
    }

    /**
     * Each reader's listener runs on its own background handler, so startBackgroundThread must
     * have run first. onCreate does this before any onResume, and each onResume builds three new
     * readers.
     */
    private void initImageReaders() {
        // RAW_SENSOR readers at the configured calibration sizes hold at most 3 images each.
        mMainImageReader = ImageReader.newInstance(mMainImageWidth, mMainImageHeight, ImageFormat.RAW_SENSOR, 3);
        mMainImageReader.setOnImageAvailableListener(mainImageListener, mMainBackgroundHandler);

        mWideImageReader = ImageReader.newInstance(mWideImageWidth, mWideImageHeight, ImageFormat.RAW_SENSOR, 3);
        mWideImageReader.setOnImageAvailableListener(wideImageListener, mWideBackgroundHandler);

        mTeleImageReader = ImageReader.newInstance(mTeleImageWidth, mTeleImageHeight, ImageFormat.RAW_SENSOR, 3);
        mTeleImageReader.setOnImageAvailableListener(teleImageListener, mTeleBackgroundHandler);

        // The physical ids are split out of the logical camera so that each reader is bound to one
        // sensor through setSlotReaders.
        String[] physicalIds = Camera2Characteristics.getPhysicalCameraIds(Integer.toString(cameraIDs));
        String mainCameraPhysicalId = Camera2Characteristics.getMainPhysicalId(physicalIds);
        String wideCameraPhysicalId = Camera2Characteristics.getSubPhysicalId(physicalIds);
        String teleCameraPhysicalId = Camera2Characteristics.getThirdPhysicalId(physicalIds);
        mCameraController.setSlotReaders(mainCameraPhysicalId, mMainImageReader, wideCameraPhysicalId, mWideImageReader,
                teleCameraPhysicalId, mTeleImageReader);
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "initImageReader, triple imageReader");
    }

    private void initPreviewView() {
        // The preview view is created and added here, and onCreate then passes it to
        // EngineerCameraManager, so this must run before the controller is built.
        mTextureView = new EngineerCameraTextureView(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.camera_preview_layout);
        ((EngineerCameraTextureView) mTextureView).setPreviewType(2);
        ((EngineerCameraTextureView) mTextureView).setFoldingType(CameraUtil.getFoldingType());
        frameLayout.addView(mTextureView);
    }

    /**
     * Reads the main/wide DAC pair from mwDacPath and the main/tele pair from mtDacPath, each from
     * 8 bytes, and sends all three values to the HAL through the vendor DAC request key. Preview
     * is refreshed only when updatePreview is true.
     */
    final void readAndUpdateDacFromHidl(boolean updatePreview) {
        File file = new File(mwDacPath);
        File file_tele = new File(mtDacPath);
        FileInputStream FIS = null;
        try {
            FIS = new FileInputStream(file);
            byte[] buffer = new byte[8];
            // A short read leaves the old values in place. Main takes bytesToShort and the second
            // value takes bytesToInt of the same buffer.
            if (FIS.read(buffer) == 8) {
                mMainCameraDacValue = CameraUtil.bytesToShort(buffer);
                mWideCameraDacValue = CameraUtil.bytesToInt(buffer);
            }
            // The first stream is closed here because FIS is then reassigned; the finally block
            // only closes the tele stream, or the first stream if the error happened before
            // reassignment.
            try {
                FIS.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the mw file is missing, FileNotFoundException jumps past this tele read as well.
            // When both reads succeed, the main value comes from the tele file because this read
            // overwrites it.
            FIS = new FileInputStream(file_tele);
            buffer = new byte[8];
            if (FIS.read(buffer) == 8) {
                mMainCameraDacValue = CameraUtil.bytesToShort(buffer);
                mTeleCameraDacValue = CameraUtil.bytesToInt(buffer);
            }
            Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "readAndUpdateDacFromHidl, mMainCameraDacValue: " + mMainCameraDacValue +
                    ", mWideCameraDacValue: " + mWideCameraDacValue + ", mTeleCameraDacValue: " + mTeleCameraDacValue);
        } catch (FileNotFoundException e) {
            Logger.w("CameraAfterSaleEfficiencyTripleCalibration", "readAndUpdateDacFromHidl, fail ", e);
        } catch (IOException e) {
            Logger.w("CameraAfterSaleEfficiencyTripleCalibration", "readAndUpdateDacFromHidl, fail ", e);
        } finally {
            if (FIS != null) {
                try {
                    FIS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This is set even after a failed read, so it marks that the read attempt is over, not
        // that values were found.
        mbReadDacComplete = true;

        CaptureRequest request = mPreviewRequestBuilder.build();
        List<CaptureRequest.Key<?>> requests = request.getKeys();
        // If the device's request keys have no such vendor key, nothing is sent and autofocus is
        // left as it was.
        dacValueKey = EngineerCameraMetaData.findAnyCaptureRequest(requests, "com.oplus.af.set.dac.value");
        if (dacValueKey != null) {
            try {
                // Autofocus is turned off first so that the fixed DAC positions are not moved by
                // AF.
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                // The array order main, wide, tele is the order the key receives.
                int dacValues[] = {mMainCameraDacValue, mWideCameraDacValue, mTeleCameraDacValue};
                mPreviewRequestBuilder.set(dacValueKey, dacValues);
                if (updatePreview) {
                    mCameraController.updatePreview();
                }
                Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "readAndUpdateDacFromHidl, update DAC mMainCameraDacValue: " + mMainCameraDacValue +
                        ", mWideCameraDacValue: " + mWideCameraDacValue + ", mTeleCameraDacValue: " + mTeleCameraDacValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies a local file into vendor storage under destFileName; if the source can't be read,
     * nothing is written and only an error is logged.
     */
    final void saveBinToPersist(String srcFileName, String destFileName) {
        byte[] inf = CameraUtil.readFileToBytes(srcFileName);
        if (inf != null) {
            EngineerHalHelper.saveVendorFile(destFileName, inf);
        } else {
            Logger.e("CameraAfterSaleEfficiencyTripleCalibration", "saveBinToPersist, a certain error happens, the img is null");
        }
    }

    final void showCalibrationResult() {
        // Logs both result codes and the mode before CalibrationResultUpdater builds the verdict
        // text.
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "showCalibrationResult, mMainWideResult: " + mMainWideResult +
                ", mMainTeleResult: " + mMainTeleResult + ", mbMtAfterSaleExtentionCalibration: " + isMtAfterSaleExtension);
        // Posted to the UI thread because it writes to mResultTextView; the caller may be on a
        // background thread. The verdict follows the result codes: the flags only say that both
        // calculations are done.
        runOnUiThread(new CalibrationResultUpdater(this));
    }

    /**
     * Resets the calibration state and fills in every path and file name that runCalibration and
     * readAndUpdateDacFromHidl use, then seeds the two input directories. It relies on onCreate
     * having already chosen mwExtensionDir and mtExtensionDir.
     */
    private void initCalibrationPaths() {
        calibrationnumber = 0;
        mbDacValueUpdatedInHal = false;
        mbReadDacComplete = false;
        mwCalibrationDir = mwExtensionDir;
        // DAC file names here match the ones onCreate deletes at start, so any DAC read later
        // comes from a file written after the activity began.
        mwDacPath = "/data/engineercamera/mwDAC_code.bin";
        mwStereoParamsPath = "/data/engineercamera/mwStereoParams.bin";
        mwGoldenParametersfilepath = "/data/engineercamera/mwStereoParams_golden.bin";
        mwStereoParamsName = "mwStereoParams.bin";
        mwStereoOutputName = "mwStereoParams.bin";
        // The mw pair is always prepared, even in extension mode, where onBackPressed does not
        // check it.
        prepareCalibrationFiles(mwCalibrationCfgPath, mwInputParamPath, "aftersale/camera_triple_calibration/mw", 0);
        mtCalibrationDir = mtExtensionDir;
        mtDacPath = "/data/engineercamera/mtDAC_code.bin";
        mtStereoParamsPath = "/data/engineercamera/mtStereoParams.bin";
        mtGoldenParametersfilepath = "/data/engineercamera/mtStereoParams_golden.bin";
        mtStereoParamsName = "mtStereoParams.bin";
        mtStereoOutputName = "mtStereoParams.bin";
        String mtCalibrationCfg;
        // Extension mode changes only the tele side: the DAC file, the output and stereo names,
        // and the config source. mtInputParamPath stays the same in both modes.
        if (isMtAfterSaleExtension) {
            // the extension calibration uses the far (105) tele files
            mtDacPath = "/data/engineercamera/mtDAC105_code.bin";
            mtStereoParamsPath = "/data/engineercamera/mtStereoParams_far.bin";
            mtStereoParamsName = "mtStereoParams_far.bin";
            mtStereoOutputName = "mtStereoParams_far.bin";
            mtCalibrationCfg = mt105CalibrationCfgPath;
        } else {
            mtCalibrationCfg = mtCalibrationCfgPath;
        }
        prepareCalibrationFiles(mtCalibrationCfg, mtInputParamPath, "aftersale/camera_triple_calibration/mt", 1);
    }

    @Override
    public void onBackPressed() {
        String mainWideResultMessage = null;
        String mainTeleResultMessage = null;
        boolean showExitDialog = false;
        if (!isMtAfterSaleExtension) {
            // Not calibrated takes precedence over a result code, so the "no" message is shown
            // while the flag is false, even though the result code starts at -1.
            if (!mbMainWideCaliRight) {
                mainWideResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_no);
                showExitDialog = true;
            } else {
                if (mMainWideResult != 0) {
                    mainWideResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
                    showExitDialog = true;
                } else {
                    mainWideResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
                }
            }
        }
        if (!mbMainTeleCaliRight) {
            mainTeleResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_no);
            showExitDialog = true;
        } else {
            if (mMainTeleResult != 0) {
                mainTeleResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_fail);
                showExitDialog = true;
            } else {
                mainTeleResultMessage = getString(R.string.camera_after_sale_exit_dialog_msg_calibration_pass);
            }
        }

        if (showExitDialog) {
            String showMessage = String.format(getString(R.string.camera_after_sale_exit_dialog_msg),
                    mainWideResultMessage, mainTeleResultMessage);
            mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.camera_after_sale_exit_dialog_title)
                    .setMessage(showMessage)
                    .setPositiveButton(R.string.camera_action_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CameraAfterSaleEfficiencyTripleCalibration.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.camera_cancel, null)
                    .create();
            mExitDialog.show();
        } else {
            // When every check passes, either model-test extra sets result code 80001 before the
            // activity closes.
            if (mModelTestflag || bDiagnosticsModelTest) {
                setResult(80001);
            }
            super.onBackPressed();
        }
    }

    /**
     * Default directories; initCalibrationPaths replaces both with the extension dirs, which in
     * normal mode hold the same paths.
     */
    String mwCalibrationDir = "/data/engineercamera/aftersale_triple_calibration_mw/";
    String mtCalibrationDir = "/data/engineercamera/aftersale_triple_calibration_mt/";
    String mwDacPath = null;
    String mtDacPath = null;
    String mwGoldenParametersfilepath = null;
    String mtGoldenParametersfilepath = null;
    private String mwStereoParamsPath = null;
    private String mtStereoParamsPath = null;
    private String mwStereoParamsName = null;
    private String mtStereoParamsName = null;
    private String mwStereoOutputName = null;
    private String mtStereoOutputName = null;

    /**
     * Kept so onDestroy can dismiss the dialog if it is still showing.
     */
    private AlertDialog mExitDialog = null;
    private boolean bDiagnosticsModelTest = false;

    boolean mbMainWideCaliRight = false;
    boolean mbMainTeleCaliRight = false;
    /**
     * Start at -1, meaning not passed, until a calculation stores its code; 0 means pass.
     */
    int mMainWideResult = -1;
    int mMainTeleResult = -1;

    private HandlerThread mMainBackgroundThread = null;
    /**
     * Package-visible and backed by EfficiencyCalibrationHandler, unlike the wide and tele
     * handlers, which only run image listeners.
     */
    Handler mMainBackgroundHandler = null;

    private HandlerThread mWideBackgroundThread = null;
    private Handler mWideBackgroundHandler = null;

    private HandlerThread mTeleBackgroundThread = null;
    private Handler mTeleBackgroundHandler = null;

    List captureRequestKeys = null;
    /**
     * Set by readAndUpdateDacFromHidl on each call; it is null when the vendor key is not among
     * the preview request's keys.
     */
    CaptureRequest.Key dacValueKey = null;
    List captureResultKeys = null;
    CaptureResult.Key dacValueResultKey = null;

    /**
     * True only when the launching intent carries the EXTENTION action; set in onCreate before
     * initCalibrationPaths reads it.
     */
    boolean isMtAfterSaleExtension = false;
    private String mtExtensionDir = "/data/engineercamera/aftersale_triple_calibration_mt/";
    private String mwExtensionDir = "/data/engineercamera/aftersale_triple_calibration_mw/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aftersale_triple_calibration_test);
        findViewById(R.id.camera_type_selector).setVisibility(View.GONE);
        try {
            mModelTestflag = getIntent().getBooleanExtra("EXTRA_MODEL_TEST", false);
            bDiagnosticsModelTest = getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        } catch (Exception e) {
            Logger.e("CameraAfterSaleEfficiencyTripleCalibration", "onCreate, get intent extra error: " + e);
        }
        isMtAfterSaleExtension = "com.oplus.engineercamera.action.CameraAfterSaleEfficiencyTripleCalibration.EXTENTION"
                .equals(getIntent().getAction());
        if (isMtAfterSaleExtension) {
            setTitle(R.string.camera_efficiency_triple_calibration_aftersale_title_extention);
            mtExtensionDir = "/data/engineercamera/aftersale_triple_calibration_mt_extention/";
            mwExtensionDir = "/data/engineercamera/aftersale_triple_calibration_mw_extention/";
        }

        // Creates the triple calibration folder on persist if it is missing.
        File dir3Cali = new File("/mnt/vendor/persist/camera/triple_calibration/");
        if (!dir3Cali.exists()) {
            dir3Cali.mkdirs();
        }

        // The three configured sizes fix the dimensions of the RAW readers built in
        // initImageReaders; main height is also used in the chart fallback.
        mMainSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibration.rear.size");
        mWideSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.second.rear.size");
        mTeleSize = CameraConfig.getSize("com.oplus.engineercamera.configure.calibrate.third.rear.size");
        mMainImageWidth = mMainSize.getWidth();
        mMainImageHeight = mMainSize.getHeight();
        mWideImageWidth = mWideSize.getWidth();
        mWideImageHeight = mWideSize.getHeight();
        mTeleImageWidth = mTeleSize.getWidth();
        mTeleImageHeight = mTeleSize.getHeight();

        initPreviewView();
        mResultTextView = (TextView) findViewById(R.id.tri_camera_calibration_result);

        mCameraController = new EngineerCameraManager(this, mTextureView, null, null, captureCallback);
        mCameraController.setCameraEventListener(new TripleCaptureCallback(this));
        mChartFrame = (CalibrationRectView) findViewById(R.id.chart_frame);

        mCameraController.setOperationMode(32809);

        cameraIDs = Camera2Characteristics.findCameraIdByType(12);

        initCalibrationPaths();
        startBackgroundThread();

        mPictureButton_middle = (Button) findViewById(R.id.tof_calibrate_middle_capture);
        mPictureButton_middle.setOnClickListener(new EfficiencyCaptureClickListener(this));
        mTestButton = (Button) findViewById(R.id.tof_calibrate_calculation);
        mTestButton.setOnClickListener(new EfficiencyCalibrationClickListener(this));
        // DAC files left from an earlier run are removed before calibration starts; the 105 file
        // is removed only in extension mode.
        if (CameraUtil.isDacCodeFileExist("/data/engineercamera/mwDAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/mwDAC_code.bin"));
        }
        if (CameraUtil.isDacCodeFileExist("/data/engineercamera/mtDAC_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/mtDAC_code.bin"));
        }
        if (isMtAfterSaleExtension && CameraUtil.isDacCodeFileExist("/data/engineercamera/mtDAC105_code.bin")) {
            CameraUtil.deleteFile(new File("/data/engineercamera/mtDAC105_code.bin"));
        }
    }

    @Override
    protected void onDestroy() {
        if (mMainBackgroundThread != null) {
            mMainBackgroundHandler.removeCallbacksAndMessages(null);
            mMainBackgroundThread.quitSafely();
            mMainBackgroundThread = null;
            mMainBackgroundHandler = null;
        }

        if (mWideBackgroundThread != null) {
            mWideBackgroundThread.quitSafely();
            mWideBackgroundThread = null;
            mWideBackgroundHandler = null;
        }

        if (mTeleBackgroundThread != null) {
            mTeleBackgroundThread.quitSafely();
            mTeleBackgroundThread = null;
            mTeleBackgroundHandler = null;
        }

        if (null != mExitDialog && mExitDialog.isShowing()) {
            mExitDialog.dismiss();
        }

        if (mCameraController != null) {
            mCameraController.release();
            mCameraController = null;
        }

        if (mMainImageReader != null) {
            mMainImageReader.close();
            mMainImageReader = null;
        }

        if (mWideImageReader != null) {
            mWideImageReader.close();
            mWideImageReader = null;
        }

        if (mTeleImageReader != null) {
            mTeleImageReader.close();
            mTeleImageReader = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the controller is paused here; the readers stay open until onDestroy or until the
        // next onResume replaces them.
        if (mCameraController != null) {
            mCameraController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "onResume");
        // Readers are rebuilt and rebound before the camera id is set and the controller resumed,
        // so each resumed session has its slot readers in place.
        if (mCameraController != null) {
            initImageReaders();
            mCameraController.setCameraId(String.valueOf(cameraIDs));
            mCameraController.resume();
        }
    }

    /**
     * Starts three looper threads; their handlers must exist before initImageReaders registers
     * listeners on them.
     */
    public void startBackgroundThread() {
        Logger.d("CameraAfterSaleEfficiencyTripleCalibration", "startBackgroundThread");
        mMainBackgroundThread = new HandlerThread("CameraMainBackground");
        mMainBackgroundThread.start();
        mMainBackgroundHandler = new EfficiencyCalibrationHandler(this, mMainBackgroundThread.getLooper());

        mWideBackgroundThread = new HandlerThread("CameraWideBackground");
        mWideBackgroundThread.start();
        mWideBackgroundHandler = new Handler(mWideBackgroundThread.getLooper());

        mTeleBackgroundThread = new HandlerThread("CameraTeleBackground");
        mTeleBackgroundThread.start();
        mTeleBackgroundHandler = new Handler(mTeleBackgroundThread.getLooper());
    }

    /**
     * Field initializers run before onCreate, so these callbacks already exist when onCreate
     * builds the controller.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new EfficiencyCaptureCallback(this);

    private ImageReader.OnImageAvailableListener mainImageListener = new MainImageAvailableListener(this);

    private ImageReader.OnImageAvailableListener wideImageListener = new WideImageAvailableListener(this);

    private ImageReader.OnImageAvailableListener teleImageListener = new EfficiencyTeleImageAvailableListener(this);

    /**
     * Backup table built in the static block; each entry pairs a file under
     * /mnt/vendor/persist/camera with one under /data/engineercamera.
     */
    static final BackupFileInfo[] fileSpecs;

    static {
        String base = ConfigDataBase.configDir;
        mwCalibrationCfgPath = base + "mwCalibrationCfg.xml";
        mwInputParamPath = base + "mwInputparam.xml";
        mtCalibrationCfgPath = base + "mtCalibrationCfg.xml";
        mt105CalibrationCfgPath = base + "mt105CalibrationCfg.xml";
        mtInputParamPath = base + "mtInputparam.xml";
        // The length 8 on the DAC entries matches the 8-byte reads in readAndUpdateDacFromHidl.
        // The two stereo params entries carry a nested entry for their golden file, and the far
        // tele output is backed up under the 105 persist name.
        fileSpecs = new BackupFileInfo[]{new BackupFileInfo("/mnt/vendor/persist/camera/rear_camera_SN.bin", "/data/engineercamera/rear_camera_SN.bin",
                "/sdcard/rear_camera_SN.bin", 17), new BackupFileInfo("/mnt/vendor/persist/camera/rear_second_camera_SN.bin",
                "/data/engineercamera/rear_second_camera_SN.bin", "/sdcard/rear_second_camera_SN.bin", 17),
                new BackupFileInfo("/mnt/vendor/persist/camera/rear_third_camera_SN.bin", "/data/engineercamera/rear_third_camera_SN.bin",
                        "/sdcard/rear_third_camera_SN.bin", 17), new BackupFileInfo("/mnt/vendor/persist/camera/mwDAC_code.bin",
                "/data/engineercamera/mwDAC_code.bin", 8), new BackupFileInfo("/mnt/vendor/persist/camera/mtDAC_code.bin",
                "/data/engineercamera/mtDAC_code.bin", 8), new BackupFileInfo("/mnt/vendor/persist/camera/mwStereoParams_aftersale.bin",
                "/data/engineercamera/mwStereoParams.bin", CameraUtil.getMwStereoParamsLength(), new BackupFileInfo("/mnt/vendor/persist/camera/mwStereoParams_golden.bin",
                "/data/engineercamera/mwStereoParams_golden.bin", CameraUtil.getMwStereoParamsLength())),
                new BackupFileInfo("/mnt/vendor/persist/camera/mtStereoParams_aftersale.bin", "/data/engineercamera/mtStereoParams.bin",
                        CameraUtil.getMtStereoParamsLength(), new BackupFileInfo("/mnt/vendor/persist/camera/mtStereoParams_golden.bin",
                        "/data/engineercamera/mtStereoParams_golden.bin", CameraUtil.getMtStereoParamsLength())),
                new BackupFileInfo("/mnt/vendor/persist/camera/mtDAC105_code.bin", "/data/engineercamera/mtDAC105_code.bin", 8),
                new BackupFileInfo("/mnt/vendor/persist/camera/mtStereoParams105_aftersale.bin", "/data/engineercamera/mtStereoParams_far.bin",
                        CameraUtil.getMtStereoParamsLength())};
    }
}
