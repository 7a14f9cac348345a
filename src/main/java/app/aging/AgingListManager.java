/*
 * Hands out one shared AutoAgingItemList per known XML resource id, building each list on its
 * first request and keeping it in a static field so every later request for that id gets the same
 * object. getInstance is synchronized and creates the single manager lazily; getAgingList itself
 * is not synchronized.
 */
package app.aging;

import android.content.Context;

import com.oplus.engineercamera.R;

public class AgingListManager {

    private static AutoAgingItemList autoAgingList = null;
    private static AutoAgingItemList portraitAgingList = null;
    private static AutoAgingItemList cameraBackgroundAgingList = null;
    private static AutoAgingItemList fullSizeAgingList = null;
    private static AutoAgingItemList explorerCameraAgingList = null;
    private static AutoAgingItemList motorAgingList = null;
    private static AgingListManager instance = null;

    /**
     * Constructor.
     */
    AgingListManager() {
    }

    /**
     * Get instance.
     */
    public static synchronized AgingListManager getInstance() {
        // The first call creates the manager; later calls return that same object.
        if (instance == null) {
            instance = new AgingListManager();
        }
        return instance;
    }

    /**
     * Get AgingList by context and resId.
     */
    public AutoAgingItemList getAgingList(final Context context, final int resId) {
        // Each branch matches one resource id, and only the context passed on that id's first
        // request is used to build the list; contexts passed later for the same id are ignored.
        if (R.xml.autoaginglist == resId) {
            if (autoAgingList == null) {
                autoAgingList = new AutoAgingItemList(context, resId);
            }
            return autoAgingList;
        } else if (R.xml.portraitaginglist == resId) {
            if (portraitAgingList == null) {
                portraitAgingList = new AutoAgingItemList(context, resId);
            }

            return portraitAgingList;
        } else if (R.xml.camera_background_autoaging_list == resId) {
            if (cameraBackgroundAgingList == null) {
                cameraBackgroundAgingList = new AutoAgingItemList(context, resId);
            }
            return cameraBackgroundAgingList;
        } else if (R.xml.fullsize_aging_list == resId) {
            if (fullSizeAgingList == null) {
                fullSizeAgingList = new AutoAgingItemList(context, resId);
            }
            return fullSizeAgingList;
        } else if (R.xml.explorer_camera_aging_list == resId) {
            if (explorerCameraAgingList == null) {
                explorerCameraAgingList = new AutoAgingItemList(context, resId);
            }
            return explorerCameraAgingList;
        } else if (R.xml.motor_aging_list == resId) {
            if (motorAgingList == null) {
                motorAgingList = new AutoAgingItemList(context, resId);
            }
            return motorAgingList;
        }
        // An id outside the six known lists gets null and nothing is cached, so callers must check
        // the result.
        return null;
    }

}
