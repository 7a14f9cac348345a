package com.oplus.engineercamera.autoaging;

/**
 * Declares an empty package-private class with no fields or methods.
 */
class PlaceholderHolder {
}
