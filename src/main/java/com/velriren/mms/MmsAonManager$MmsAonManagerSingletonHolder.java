package com.velriren.mms;

/**
 * Holder idiom: sInstance is created when getInstance first loads this class. JVM class
 * initialization makes that creation happen once across threads.
 */
class MmsAonManager$MmsAonManagerSingletonHolder {
    static MmsAonManager sInstance = new MmsAonManager();

    private MmsAonManager$MmsAonManagerSingletonHolder() {
    }
}
