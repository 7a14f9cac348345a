package app.aging;

import app.camera.Camera2Characteristics;

/**
 * Holds one camera's aging settings. Each of the four limit, name and enabled groups follows the
 * same rule: a limit above 0 forces its enabled flag to 0 when read. Enabled flags start at 1.
 */
public class AgingConfig {

    private int index = 0;
    private String title = null;

    private int delay = 0;
    private int maxRepeat = 0;

    private int primaryLimit = 0;
    private String primaryName = "";
    private int primaryEnabled = 1;

    private int interval = 0;
    private int secondaryLimit = 0;
    private String secondaryName = "";
    private int secondaryEnabled = 1;
    private int total = 0;
    private int tertiaryLimit = 0;
    private String tertiaryName = "";
    private int tertiaryEnabled = 1;
    private int priority = 0;
    private int quaternaryLimit = 0;
    private String quaternaryName = "";
    private int quaternaryEnabled = 1;

    private int loop = 0;
    
    public void setQuaternaryLimit(int mQuaternaryLimit) {
        this.quaternaryLimit = mQuaternaryLimit;
    }

    public void setQuaternaryName(String mQuaternaryName) {
        this.quaternaryName = mQuaternaryName;
    }

    public void setQuaternaryEnabled(int mQuaternaryEnabled) {
        this.quaternaryEnabled = mQuaternaryEnabled;
    }
    
    public void setPriority(int mPriority) {
        this.priority = mPriority;
    }

    public void setPrimaryLimit(int mPrimaryLimit) {
        this.primaryLimit = mPrimaryLimit;
    }

    public void setPrimaryName(String mPrimaryName) {
        this.primaryName = mPrimaryName;
    }

    public void setPrimaryEnabled(int mPrimaryEnabled) {
        this.primaryEnabled = mPrimaryEnabled;
    }

    public void setMaxRepeat(final int maxRepeat) {
        this.maxRepeat = maxRepeat;
    }

    public void setDelay(final int delay) {
        this.delay = delay;
    }

    public void setTertiaryLimit(final int value) {
        tertiaryLimit = value;
    }

    public void setTertiaryName(final String value) {
        tertiaryName = value;
    }

    public void setTertiaryEnabled(final int value) {
        tertiaryEnabled = value;
    }

    public void setTotal(final int total) {
        this.total = total;
    }

    /**
     * The title is recomputed from index on every call, and the result overwrites the title field.
     */
    public String getTitle() {
        title = Camera2Characteristics.getCameraTypeName(Camera2Characteristics.findCameraIdByType(index));
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getSecondaryLimit() {
        return secondaryLimit;
    }

    public String getSecondaryName() {
        return secondaryName;
    }

    public int getSecondaryEnabled() {
        // The read also writes the flag. After a read with secondaryLimit 10, the flag stays 0
        // even if the limit is later set to 0, until setSecondaryEnabled restores it.
        if (secondaryLimit > 0) {
            secondaryEnabled = 0;
        }
        return secondaryEnabled;
    }

    public int getInterval() {
        return interval;
    }

    public int getLoop() {
        return loop;
    }


    public int getQuaternaryLimit() {
        return quaternaryLimit;
    }

    public String getQuaternaryName() {
        return quaternaryName;
    }

    public int getQuaternaryEnabled() {
        // This follows the same sticky rule as getSecondaryEnabled.
        if (quaternaryLimit > 0) {
            quaternaryEnabled = 0;
        }
        return quaternaryEnabled;
    }
    
    public int getPriority() {
        return priority;
    }

    public int getPrimaryLimit() {
        return primaryLimit;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public int getPrimaryEnabled() {
        // This follows the same sticky rule as getSecondaryEnabled.
        if (primaryLimit >0){
            primaryEnabled = 0;
        }     
        return primaryEnabled;
    }
    public int getMaxRepeat() {
        return maxRepeat;
    }

    public int getDelay() {
        return delay;
    }

    public int getTertiaryLimit() {
        return tertiaryLimit;
    }

    public String getTertiaryName() {
        return tertiaryName;
    }

    public int getTertiaryEnabled() {
        // This follows the same sticky rule as getSecondaryEnabled.
        if (tertiaryLimit > 0) {
            tertiaryEnabled = 0;
        }
        return tertiaryEnabled;
    }

    public int getTotal() {
        return total;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public void setSecondaryLimit(final int secondaryLimit) {
        this.secondaryLimit = secondaryLimit;
    }

    public void setSecondaryName(final String secondaryName) {
        this.secondaryName = secondaryName;
    }

    public void setSecondaryEnabled(final int secondaryEnabled) {
        this.secondaryEnabled = secondaryEnabled;
    }

    public void setInterval(final int interval) {
        this.interval = interval;
    }

    public void setLoop(final int value) {
        loop = value;
    }

}
