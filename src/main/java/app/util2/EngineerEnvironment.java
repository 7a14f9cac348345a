/*
 * Resolves directories for the camera engineering code. The product and version directories come
 * from EnvironmentNative, with fixed root paths as a fallback, and the aging test directory lives
 * on external storage.
 */
package app.util2;

import android.os.Environment;

import com.oplus.compat.os.EnvironmentNative;

import java.io.File;

import app.log.Logger;

public class EngineerEnvironment {
    public static File getProductDirectory() {
        File productDirectory = null;

        try {
            productDirectory = EnvironmentNative.getOplusProductDirectory();
        } catch (Exception e) {
            Logger.error("EngineerEnvironment", "getOplusProductDirectory, error");
        }

        // Reached both when the platform call throws and when it returns null.
        if (productDirectory == null) {
            productDirectory = new File("/my_product");
        }
        return productDirectory;
    }

    public static File getVersionDirectory() {
        File versionDirectory = null;
        try {
            versionDirectory = EnvironmentNative.getOplusVersionDirectory();
        } catch (Exception e) {
            Logger.error("EngineerEnvironment", "getOplusVersionDirectory, error");
        }

        if (versionDirectory == null) {
            versionDirectory = new File("/my_version");
        }
        return versionDirectory;
    }

    public static String getAgingTestDirectory() {
        File agingTestDir = new File(Environment.getExternalStorageDirectory(), "camera_aging_test");
        // The path is returned whether or not mkdirs succeeds, so a caller that needs the
        // directory must check that it exists.
        if (!(agingTestDir.exists() && agingTestDir.isDirectory())) {
            agingTestDir.mkdirs();
        }

        return agingTestDir.getAbsolutePath();
    }
}
