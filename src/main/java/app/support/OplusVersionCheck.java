/*
 * Reports whether the OS version returned by the imported build class is at least 22. Any
 * Throwable, such as that class being absent on the device, is logged and treated as false.
 */
package app.support;

import com.oplus.os.OplusBuild;

public class OplusVersionCheck {
    public static boolean isOplusOs22() {
        try {
            return OplusBuild.getOplusOSVERSION() >= 22;
        } catch (Throwable th) {
            DebugLog.log("Get OsVersion Exception : " + th.toString());
            return false;
        }
    }
}
