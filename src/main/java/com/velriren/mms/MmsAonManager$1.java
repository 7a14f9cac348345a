/*
 * Declares an empty package-private class with only a no-argument constructor.
 */
package com.velriren.mms;

class MmsAonManager$1 {
    MmsAonManager$1() {
    }
}
