/*
 * Holds fixed storage paths, a component name and three photo sizes, all computed once when the
 * class is first loaded, from the external storage directory at that time.
 */
package app.camera;

import android.content.ComponentName;
import android.os.Environment;
import android.util.Size;

import java.io.File;

public class CameraConstants {

    static {
        new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/DCIM/");
    }

    /**
     * Each path ends with a separator, so a file name can be appended directly.
     */
    public static final String dcimCameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
    public static final String whiteboardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "whiteboard" + File.separator;
    public static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final ComponentName wifiAdbComponent = new ComponentName("com.oplus.engineermode", "com.oplus.engineermode.wireless.WifiAdbHelper");

    /**
     * All three sizes are 4:3, since 1600/1200, 960/720 and 640/480 each reduce to 4/3.
     */
    public static final Size photoSizeLarge = new Size(1600, 1200);
    public static final Size photoSizeMedium = new Size(960, 720);
    public static final Size photoSizeSmall = new Size(640, 480);

}
