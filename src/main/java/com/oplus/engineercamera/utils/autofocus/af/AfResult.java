/*
 * Public mutable AF result fields passed to getOptimalFocusDac; lists start empty, mNumOfDecrease
 * defaults to 2, other numbers to 0.
 */
package com.oplus.engineercamera.utils.autofocus.af;

import java.util.ArrayList;
import java.util.List;

public class AfResult {
    public boolean mbPeak = false;
    public List mFocusValue = new ArrayList();
    public List mCurrentDAC = new ArrayList();
    public List mDeltaDAC = new ArrayList();
    public int mNumOfFocus = 0;
    public int mPeakDAC = 0;
    public int mCount = 0;
    public int mNumOfDecrease = 2;
}
