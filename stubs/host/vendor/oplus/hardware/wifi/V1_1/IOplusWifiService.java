/*
 * Stand-in for the phone's vendor Wi-Fi service (HIDL), which oplus.wifi.bridge.WifiServiceBridge
 * reaches by reflection: it keeps the connection mode and the FTM daemon state, and answers a
 * driver command with success and the command echoed once the FTM daemon runs in test mode (5).
 * The commands it was given are kept in order, as the Wi-Fi chip would have transmitted them.
 */
package vendor.oplus.hardware.wifi.V1_1;

import android.os.IHwBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IOplusWifiService {
    private static final IOplusWifiService service = new IOplusWifiService();
    public static final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private int connectionMode;
    private boolean ftmDaemon;

    public interface executeDriverCommandCallback {
        void onValues(Integer status, String output);
    }

    public static IOplusWifiService getService() {
        return service;
    }

    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    public Integer changeConnectionMode(int mode) {
        connectionMode = mode;
        return 0;
    }

    public Integer resetConnectionMode() {
        connectionMode = 0;
        ftmDaemon = false;
        return 0;
    }

    public Integer setupFTMdaemon() {
        ftmDaemon = connectionMode == 5;
        return ftmDaemon ? 0 : -1;
    }

    public void executeDriverCommand(String command, executeDriverCommandCallback callback) {
        boolean ready = ftmDaemon && connectionMode == 5;
        if (ready) {
            commands.add(command);
        }
        callback.onValues(ready ? 0 : -1, command);
    }
}
