// Stand-in for the RF tool kit's test session of the phone's modem: measures the transmit power of
// the transmission running, {status, power in dBm}: {0, 23} (power class 3 on all antennas, 65535)
// or {0, 20} on one antenna; {-1, 0} when nothing is sent.
package rfservice;

import android.os.RemoteException;

import rf.AntennaTxParams;

public class CameraTestSession {
    private volatile AntennaTxParams transmitting;

    public void transmit(AntennaTxParams params) {
        transmitting = params;
    }

    public int[] txMeasure() throws RemoteException {
        return measureTxPower();
    }

    public int[] measureTxPower() throws RemoteException {
        AntennaTxParams params = transmitting;
        if (params == null) {
            return new int[] {-1, 0};
        }
        return new int[] {0, params.getAntenna() == 65535 ? 23 : 20};
    }
}
