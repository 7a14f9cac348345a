/*
 * Empty class that declares no fields or methods.
 */
package com.oplus.engineercamera.arcsofttest;

class ArcSoftPlaceholder {
}
