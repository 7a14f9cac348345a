/*
 * Holds one camera's id, type, facing and CameraCharacteristics, along with three integer limits
 * that callers read and adjust through plain getters and setters.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;

public class CameraInfo {

    /**
     * Only id, the limits and characteristics can change after construction; cameraType and front
     * are final.
     */
    public String id;
    public final int cameraType;
    public final boolean front;
    /**
     * Defaults are 100, 700 and 450, with 450 midway between the other two; the setters check
     * nothing, so lower ≤ mid ≤ upper holds only if callers keep it.
     */
    public int lowerLimit = 100;
    public int upperLimit = 700;
    public int midLimit = 450;
    /**
     * Null if the constructor or setCharacteristics was given null.
     */
    public CameraCharacteristics characteristics;

    public CameraInfo(String id, int cameraType, boolean front, CameraCharacteristics characteristics) {
        this.id = id;
        this.cameraType = cameraType;
        this.front = front;
        this.characteristics = characteristics;
    }

    public String getId() {
        return id;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getLowerLimit() {
        return lowerLimit;
    }

    public int getUpperLimit() {
        return upperLimit;
    }

    public int getMidLimit() {
        return midLimit;
    }

    public boolean isFront() {
        return front;
    }

    public void setCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLowerLimit(int lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(int upperLimit) {
        this.upperLimit = upperLimit;
    }

    public void setMidLimit(int midLimit) {
        this.midLimit = midLimit;
    }

}
