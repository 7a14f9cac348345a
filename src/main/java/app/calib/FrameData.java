/*
 * Holds the raw bytes of one frame in a package-visible field, which stays null until set.
 */
package app.calib;

class FrameData {
    byte[] data = null;
}
