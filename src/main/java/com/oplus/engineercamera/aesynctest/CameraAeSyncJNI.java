package com.oplus.engineercamera.aesynctest;

/**
 * Native bridge that loads ae_sync_jni on class initialization and exposes the RG average
 * calculation.
 */
public class CameraAeSyncJNI
{
	static
	{
	    System.loadLibrary("ae_sync_jni");
	}

	public static native float CalculateRGAverage(byte[] raw_data, int width, int height, int start_x, int start_y);
}
