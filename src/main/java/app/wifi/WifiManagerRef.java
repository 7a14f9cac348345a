/*
 * Calls RefClass.load for android.net.wifi.WifiManager once, when this class first initializes.
 */
package app.wifi;

import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefObject;

public class WifiManagerRef {
    public static RefObject wifiManager;

    static {
        RefClass.load(WifiManagerRef.class, "android.net.wifi.WifiManager");
    }
}
