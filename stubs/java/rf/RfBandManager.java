// Stand-in for the RF tool kit of the phone's modem: a modem with NR band 78 on antennas 0 and 1,
// which transmits what setRfTx asks for; its session measures that transmission.
package rf;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import rfservice.CameraTestSession;

public class RfBandManager {
    private final CameraTestSession session = new CameraTestSession();
    private Thread initThread;

    private RfBandManager() {
    }

    public static RfBandManager getInstance(Context context) {
        return new RfBandManager();
    }

    /** The modem reports its bands to the listener from its own thread. */
    public void setInitListener(BandInitListener listener) {
        initThread = new Thread(() -> {
            ArrayList<AntennaFormatter> techs = new ArrayList<>(Arrays.asList(AntennaFormatter.NR));
            HashMap<AntennaFormatter, ArrayList<Integer>> techBands = new HashMap<>();
            techBands.put(AntennaFormatter.NR, new ArrayList<>(Arrays.asList(78)));
            HashMap<BandKey, ArrayList<Integer>> bandAntennas = new HashMap<>();
            bandAntennas.put(new BandKey(AntennaFormatter.NR, 78), new ArrayList<>(Arrays.asList(0, 1)));
            listener.onInitCompleted(session, techs, techBands, bandAntennas);
        }, "RfBandManager");
        initThread.start();
    }

    public void setListener(BandInitListener listener) {
        setInitListener(listener);
    }

    /** The measured transmission, {status, power}. */
    public int[] txMeasure() {
        try {
            return session.txMeasure();
        } catch (android.os.RemoteException e) {
            return null;
        }
    }

    /** The modem's periodic message; the stand-in modem keeps transmitting without it. */
    public void handleMessage() {
    }

    /** Starts (or stops) the transmission; false for a band this modem does not have. */
    public boolean setRfTx(AntennaTxParams params) {
        boolean known = params.tech == AntennaFormatter.NR.value && params.band == 78;
        session.transmit(known && params.enabled ? params : null);
        return known;
    }

    public void release() {
        session.transmit(null);
    }
}
