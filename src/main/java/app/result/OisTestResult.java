package app.result;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The outcome of an OIS test as the auto test reads it: result (-1 not decided, 0 fail, 1 pass),
 * the suppression ratios in dB x100 and the chosen gyro gains.
 */
public class OisTestResult {
    public byte result;
    public int oisSrX;
    public int oisSrY;
    public int maxVcmGainX;
    public int maxVcmGainY;

    public OisTestResult(byte result, int oisSrX, int oisSrY) {
        this(result, oisSrX, oisSrY, 0, 0);
    }

    public OisTestResult(byte result, int oisSrX, int oisSrY, int maxVcmGainX, int maxVcmGainY) {
        this.result = result;
        this.oisSrX = oisSrX;
        this.oisSrY = oisSrY;
        this.maxVcmGainX = maxVcmGainX;
        this.maxVcmGainY = maxVcmGainY;
    }

    /** The result byte, then the four ints little-endian. */
    public byte[] toBytes() {
        return ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN).put(result)
                .putInt(oisSrX).putInt(oisSrY).putInt(maxVcmGainX).putInt(maxVcmGainY).array();
    }
}
