package com.velriren.mms;

/**
 * The instance is created when getInstance first touches this holder. Class initialization runs
 * once, so the creation happens once across threads.
 */
class DebugManager$DebugManagerSingletonHolder {
    static DebugManager sInstance;

    static {
        DebugManager debugManager = new DebugManager();
        sInstance = debugManager;
    }

    private DebugManager$DebugManagerSingletonHolder() {
    }
}
