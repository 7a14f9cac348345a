/*
 * Collects calibration settings that are read once, when the class is first loaded. From
 * CameraConfig it takes capture sizes for each rear and front camera, a chart parameter string and
 * float threshold arrays. It also builds the result file names. Each name joins a fixed prefix,
 * the device serial number from ExternFunction and a .csv suffix, so a serial of ABC123 gives
 * Calibration_Result_ABC123.csv.
 */
package engineer.calibration;

import com.oplus.engineercamera.utils.ExternFunction;

import app.config.CameraConfig;

public class CalibrationConfig {
    /**
     * resolution for calibration.
     */
    public static final String rearCalibrationSize = CameraConfig.getString(
            "com.oplus.engineercamera.configure.calibration.rear.size");
    /**
     * Like the other sizes, this is fixed for the life of the process, so a changed configuration
     * value is seen only after the class is loaded again.
     */
    public static final String secondRearCalibrationSize = CameraConfig.getString(
            "com.oplus.engineercamera.configure.calibrate.second.rear.size");
    public static final String thirdRearCalibrationSize = CameraConfig.getString(
            "com.oplus.engineercamera.configure.calibrate.third.rear.size");
    public static final String firstFrontCalibrationSize = CameraConfig.getString(
            "com.oplus.engineercamera.configure.calibration.first.front.size");
    public static final String secondFrontCalibrationSize = CameraConfig.getString(
            "com.oplus.engineercamera.configure.calibration.second.front.size");
    /**
     * A single string taken as given from the configuration; this class does not parse it.
     */
    public static final String arcsoftChartParams = CameraConfig
            .getString("com.oplus.engineercamera.configure.arcsoft.chart.params");
    /**
     * Float threshold arrays, one for each camera pairing named in its key; their length and
     * content come entirely from the configuration.
     */
    public static final float[] rearMainSecondThresholds = CameraConfig
            .getFloatArray("com.oplus.engineercamera.configure.rear.main.sencond.thresholds");
    public static final float[] rearMainThirdThresholds = CameraConfig
            .getFloatArray("com.oplus.engineercamera.configure.rear.main.third.thresholds");
    public static final float[] frontMainSecondThresholds = CameraConfig
            .getFloatArray("com.oplus.engineercamera.configure.front.main.sencond.thresholds");

    /**
     * file name for generated result by Calibration
     */
    public static final String calibrationResultFileName = "Calibration_Result_"
            + ExternFunction.getSerialNo() + ".csv";

    /**
     * The Rmw, Rmt and Fmw calibration names follow the same prefix, serial and .csv pattern; the
     * serial is fetched again for each name.
     */
    public static final String rmwCalibrationResultFileName = "RmwCalibration_Result_"
            + ExternFunction.getSerialNo() + ".csv";
    public static final String rmtCalibrationResultFileName = "RmtCalibration_Result_"
            + ExternFunction.getSerialNo() + ".csv";
    public static final String fmwCalibrationResultFileName = "FmwCalibration_Result_"
            + ExternFunction.getSerialNo() + ".csv";

    /**
     * file name for generated result by verification
     */
    public static final String verificationResultFileName = "Verification_Result_"
            + ExternFunction.getSerialNo() + ".csv";
    /**
     * The verification names mirror the calibration ones and differ only in the prefix.
     */
    public static final String rmwVerificationResultFileName = "RmwVerification_Result_"
            + ExternFunction.getSerialNo() + ".csv";
    public static final String fmwVerificationResultFileName = "FmwVerification_Result_"
            + ExternFunction.getSerialNo() + ".csv";
    public static final String rmtVerificationResultFileName = "RmtVerification_Result_"
            + ExternFunction.getSerialNo() + ".csv";
}
