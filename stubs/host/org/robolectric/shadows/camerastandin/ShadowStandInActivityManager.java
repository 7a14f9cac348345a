// Stand-in for the phone's activity manager for the test host: the memory of a process.
package org.robolectric.shadows.camerastandin;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Process;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's activity manager, which also answers the memory of each process asked for, as a
 * phone does: this process's use is the Java heap that the host's VM has in use, in kB.
 */
@Implements(ActivityManager.class)
public class ShadowStandInActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            if (pids[i] == Process.myPid()) {
                Runtime runtime = Runtime.getRuntime();
                infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
                infos[i].dalvikPrivateDirty = infos[i].dalvikPss;
            }
        }
        return infos;
    }
}
