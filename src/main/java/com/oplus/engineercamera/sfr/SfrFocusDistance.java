package com.oplus.engineercamera.sfr;

/**
 * Ordinals become focus_distance in stored SFR result keys, so new values should be appended
 * rather than inserted.
 */
public enum SfrFocusDistance {
    /**
     * invalid focus distance.
     */
    DISTANCE_INVALID,
    /**
     * SFR micro focus distance.
     */
    DISTANCE_MICRO,
    /**
     * SFR near focus distance.
     */
    DISTANCE_NEAR,
    /**
     * SFR far focus distance.
     */
    DISTANCE_FAR,
    /**
     * SFR mid focus distance.
     */
    DISTANCE_MID,
}
