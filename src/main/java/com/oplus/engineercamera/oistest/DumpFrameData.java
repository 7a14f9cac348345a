package com.oplus.engineercamera.oistest;

/**
 * One analysed preview frame handed to the dump thread: its NV21 bytes, the target centre found
 * in it and whether OIS was on.
 */
class DumpFrameData {
    final int frameCounter;
    final int frameIndex;
    final byte[] data;
    final int[] centerPoint;
    final boolean oisOpen;

    DumpFrameData(int frameCounter, int frameIndex, byte[] data, int[] centerPoint, boolean oisOpen) {
        this.frameCounter = frameCounter;
        this.frameIndex = frameIndex;
        this.data = data;
        this.centerPoint = centerPoint;
        this.oisOpen = oisOpen;
    }
}
