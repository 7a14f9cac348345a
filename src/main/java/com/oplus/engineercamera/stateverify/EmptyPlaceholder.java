/*
 * Declares a package-private class with no members.
 */
package com.oplus.engineercamera.stateverify;

class EmptyPlaceholder {
}
