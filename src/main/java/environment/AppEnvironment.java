package environment;

import android.content.Context;

import app.log.Logger;
import app.util2.EngineerHalHelper;

/**
 * The product-line test flags, kept in persist storage through the engineer HAL: one byte per
 * test index, 0 not tested, 1 pass, 2 fail.
 */
public class AppEnvironment {
    private static final String TAG = "AppEnvironment";
    /**
     * The flag file's name under the HAL's persist camera directory.
     */
    public static final String PRODUCT_LINE_FLAG_FILE = "product_line_test_flag.bin";

    /**
     * Nothing needs setting up before the flags are read; the start is logged.
     */
    public static void init(Context context) {
        Logger.debug(TAG, "init, package: " + context.getPackageName());
    }

    /**
     * The stored flags, or null when no test has stored one yet or the HAL is unreachable.
     */
    public static byte[] readProductLineTestFlag() {
        return EngineerHalHelper.readVendorFile("/mnt/vendor/persist/camera/" + PRODUCT_LINE_FLAG_FILE);
    }
}
