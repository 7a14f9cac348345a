package com.oplus.engineercamera.aesynctest;

/**
 * The AE sync data of one camera as it is written to its bin ({master,wide,tele}.bin) and pushed
 * to the EEPROM: five lines of 64 characters, the serial number, the R/G average, the exposure
 * time in microseconds, the ISO and a checksum of the four.
 */
class AeSyncEepromData {
    static final int LINE_LENGTH = 64;
    final CameraAeSyncTest owner;
    String serialNumber = "";
    String rgAverage = "";
    String exposureTime = "";
    String iso = "";
    String firstLine = null;
    String secondLine = null;
    String thirdLine = null;
    String fourthLine = null;
    String fifthLine = null;

    AeSyncEepromData(CameraAeSyncTest owner) {
        this.owner = owner;
    }

    /**
     * Builds the five lines from the values set.
     */
    final void formatLines() {
        firstLine = pad("SerialNumber:" + (serialNumber == null ? "" : serialNumber.trim()));
        secondLine = pad("RGAverage:" + rgAverage);
        thirdLine = pad("ExposureTime:" + exposureTime);
        fourthLine = pad("ISO:" + iso);
        int sum = 0;
        for (char c : (firstLine + secondLine + thirdLine + fourthLine).toCharArray()) {
            sum += c;
        }
        fifthLine = pad("Checksum:" + Integer.toHexString(sum & 0xFFFF));
    }

    private static String pad(String line) {
        StringBuilder builder = new StringBuilder(line.length() > LINE_LENGTH ? line.substring(0, LINE_LENGTH) : line);
        while (builder.length() < LINE_LENGTH) {
            builder.append(' ');
        }
        return builder.toString();
    }
}
