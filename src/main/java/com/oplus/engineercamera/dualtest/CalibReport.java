/*
 * Holds one package-private result code string, which is null until it is assigned.
 */
package com.oplus.engineercamera.dualtest;

public class CalibReport {
    String mRetRstCode = null;

    public CalibReport() {
    }
}
