package com.velriren.mms;

/**
 * For DebugManager callback, include service connection change and
 * notification function to user.
 */
public interface DebugCallback {

    /**
     * Notify debug result to user.
     * @param result Debug result.
     */
    public void onNotifyDebugResult(DebugResult result);

    /**
     * Notify service connection change.
     * @param state Connection state.
     */
    public void onServiceConnectionChanged(int state);
}
