/*
 * Carries one aging item's outcome: the camera type and session type it used, an explorer status,
 * a pass flag and an executed-time string. Every getter and setter reads or writes its field
 * directly, with no checks.
 */
package app.aging;

/**
 * A plain state holder for one aging item's result. The fields start as
 * 0, false or null.
 */
public class ItemState {

    private int cameraType = 0;
    private int sessionType = 0;

    private int explorerStatus = 0;
    /**
     * Starts false, so an item reads as not passed until setPassed(true) is called.
     */
    private boolean passed = false;
    private String executedTime = null;

    public ItemState() {
    }

    public int getCameraType() {
        return cameraType;
    }

    public String getExecutedTime() {
        return executedTime;
    }

    public int getExplorerStatus() {
        return explorerStatus;
    }

    public boolean isPassed() {
        return passed;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setCameraType(final int value) {
        cameraType = value;
    }

    public void setExecutedTime(final String value) {
        executedTime = value;
    }

    public void setExplorerStatus(final int value) {
        explorerStatus = value;
    }

    public void setPassed(final boolean value) {
        passed = value;
    }

    public void setSessionType(final int value) {
        sessionType = value;
    }

}
