package com.velriren.mms;

import java.util.Arrays;
import java.util.Locale;

public class AonGazeResult {

    public byte gaze;
    public static final int RESERVED_LENGTH = 3;
    public byte reserved[] = new byte[RESERVED_LENGTH];

    public AonGazeResult() {
    }

    /**
     * Constructor of this class.
     * @param gaze byte value of gaze
     * @param reserved byte array of reserved
     */
    public AonGazeResult(byte gaze, byte reserved[]) {
        this.gaze = gaze;
        // Arrays.copyOf pads a shorter array with zeros and truncates a longer one, so reserved
        // always holds exactly three bytes. A null argument throws.
        this.reserved = Arrays.copyOf(reserved, RESERVED_LENGTH);
    }

    /**
     * Override the toString method.
     */
    public String toString() {
        String format = new StringBuilder()
                .append("{")
                .append(".gaze = %d")
                .append("}")
                .toString();
        // Only gaze is printed and the reserved bytes are left out. Locale.ROOT keeps the digits
        // independent of the device locale.
        String gazeStr = String.format(Locale.ROOT, format, gaze);
        return gazeStr;
    }
}
