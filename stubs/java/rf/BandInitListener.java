// Stand-in for the RF tool kit of the phone's modem: told the modem's technologies, bands and antennas.
package rf;

import java.util.ArrayList;
import java.util.HashMap;

import rfservice.CameraTestSession;

public interface BandInitListener {
    void onInitCompleted(CameraTestSession session, ArrayList techs, HashMap techBands, HashMap bandKeyAntennas);
}
