/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.velriren.mms;

class DebugManager$1 {
}
