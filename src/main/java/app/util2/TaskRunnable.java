/*
 * Defers CameraUtil.dumpHalFiles on a held array to whichever thread runs it. Because the array
 * itself is held, later edits to it are seen.
 */
package app.util2;

class TaskRunnable implements Runnable {
    final BackupFileInfo[] services;

    TaskRunnable(BackupFileInfo[] services) {
        this.services = services;
    }

    @Override
    public void run() {
        CameraUtil.dumpHalFiles(this.services);
    }
}
