// Stand-in for the RF tool kit's test session of the phone's modem: measures the transmit power of
// the transmission running, {status, power in dBm}: {0, 23} (power class 3 on all antennas, 65535)
// or {0, 20} on one antenna, or the power the request set; {-1, 0} when nothing is sent.
package rfservice;

import android.os.RemoteException;

import rf.AntennaTxParams;

public class CameraTestSession {
    private volatile AntennaTxParams transmitting;

    public void transmit(AntennaTxParams params) {
        transmitting = params;
    }

    /** The antennas of a band: NR band 78 on antennas 0 and 1, none for other bands. */
    public int[] getAntennas(int tech, int band) throws RemoteException {
        return tech == rf.AntennaFormatter.NR.value && band == 78 ? new int[] {0, 1} : new int[0];
    }

    public int[] txMeasure() throws RemoteException {
        return measureTxPower();
    }

    public int[] measureTxPower() throws RemoteException {
        AntennaTxParams params = transmitting;
        if (params == null) {
            return new int[] {-1, 0};
        }
        if (params.getPower() > 0) {
            return new int[] {0, params.getPower()};
        }
        return new int[] {0, params.getAntenna() == 65535 ? 23 : 20};
    }
}
