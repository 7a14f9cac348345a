package app.result;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The outcome of the double OIS calibration as the auto test reads it: result, the suppression
 * ratios in dB x100 (X, Y, roll) and the chosen gyro gains (X, Y, roll).
 */
public class TestResult {
    public byte result;
    public int srX;
    public int srY;
    public int srRz;
    public int gainX;
    public int gainY;
    public int gainRz;

    public TestResult(byte result, int srX, int srY, int srRz, int gainX, int gainY, int gainRz) {
        this.result = result;
        this.srX = srX;
        this.srY = srY;
        this.srRz = srRz;
        this.gainX = gainX;
        this.gainY = gainY;
        this.gainRz = gainRz;
    }

    /** The result byte, then the six ints little-endian. */
    public byte[] toBytes() {
        return ByteBuffer.allocate(25).order(ByteOrder.LITTLE_ENDIAN).put(result)
                .putInt(srX).putInt(srY).putInt(srRz).putInt(gainX).putInt(gainY).putInt(gainRz).array();
    }
}
