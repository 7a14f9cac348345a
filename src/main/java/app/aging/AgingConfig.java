package app.aging;

import app.camera.Camera2Characteristics;

/**
 * Holds one camera's aging results. Each of the four fail count, fail time and result groups follows
 * the same rule: a fail count above 0 forces its result to 0 when read. Results start at 1.
 */
public class AgingConfig {

    private int cameraType = 0;
    private String cameraName = null;

    private int sessionType = 0;
    private int previewTotalCount = 0;

    private int previewFailCount = 0;
    private String previewFailTime = "";
    private int previewResult = 1;

    private int captureTotalCount = 0;
    private int captureFailCount = 0;
    private String captureFailTime = "";
    private int captureResult = 1;
    private int videoTotalCount = 0;
    private int videoFailCount = 0;
    private String videoFailTime = "";
    private int videoResult = 1;
    private int focusTotalCount = 0;
    private int focusFailCount = 0;
    private String focusFailTime = "";
    private int focusResult = 1;

    private int explorerStatus = 0;
    
    public void setFocusFailCount(int focusFailCount) {
        this.focusFailCount = focusFailCount;
    }

    public void setFocusFailTime(String focusFailTime) {
        this.focusFailTime = focusFailTime;
    }

    public void setFocusResult(int focusResult) {
        this.focusResult = focusResult;
    }
    
    public void setFocusTotalCount(int focusTotalCount) {
        this.focusTotalCount = focusTotalCount;
    }

    public void setPreviewFailCount(int previewFailCount) {
        this.previewFailCount = previewFailCount;
    }

    public void setPreviewFailTime(String previewFailTime) {
        this.previewFailTime = previewFailTime;
    }

    public void setPreviewResult(int previewResult) {
        this.previewResult = previewResult;
    }

    public void setPreviewTotalCount(final int previewTotalCount) {
        this.previewTotalCount = previewTotalCount;
    }

    public void setSessionType(final int sessionType) {
        this.sessionType = sessionType;
    }

    public void setVideoFailCount(final int value) {
        videoFailCount = value;
    }

    public void setVideoFailTime(final String value) {
        videoFailTime = value;
    }

    public void setVideoResult(final int value) {
        videoResult = value;
    }

    public void setVideoTotalCount(final int videoTotalCount) {
        this.videoTotalCount = videoTotalCount;
    }

    /**
     * The camera name is recomputed from cameraType on every call, and the result overwrites the field.
     */
    public String getCameraName() {
        cameraName = Camera2Characteristics.getCameraTypeName(Camera2Characteristics.findCameraIdByType(cameraType));
        return cameraName;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCaptureFailCount() {
        return captureFailCount;
    }

    public String getCaptureFailTime() {
        return captureFailTime;
    }

    public int getCaptureResult() {
        // The read also writes the flag. After a read with captureFailCount 10, the flag stays 0
        // even if the fail count is later set to 0, until setCaptureResult restores it.
        if (captureFailCount > 0) {
            captureResult = 0;
        }
        return captureResult;
    }

    public int getCaptureTotalCount() {
        return captureTotalCount;
    }

    public int getExplorerStatus() {
        return explorerStatus;
    }


    public int getFocusFailCount() {
        return focusFailCount;
    }

    public String getFocusFailTime() {
        return focusFailTime;
    }

    public int getFocusResult() {
        // This follows the same sticky rule as getCaptureResult.
        if (focusFailCount > 0) {
            focusResult = 0;
        }
        return focusResult;
    }
    
    public int getFocusTotalCount() {
        return focusTotalCount;
    }

    public int getPreviewFailCount() {
        return previewFailCount;
    }

    public String getPreviewFailTime() {
        return previewFailTime;
    }

    public int getPreviewResult() {
        // This follows the same sticky rule as getCaptureResult.
        if (previewFailCount >0){
            previewResult = 0;
        }     
        return previewResult;
    }
    public int getPreviewTotalCount() {
        return previewTotalCount;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getVideoFailCount() {
        return videoFailCount;
    }

    public String getVideoFailTime() {
        return videoFailTime;
    }

    public int getVideoResult() {
        // This follows the same sticky rule as getCaptureResult.
        if (videoFailCount > 0) {
            videoResult = 0;
        }
        return videoResult;
    }

    public int getVideoTotalCount() {
        return videoTotalCount;
    }

    public void setCameraType(final int cameraType) {
        this.cameraType = cameraType;
    }

    public void setCaptureFailCount(final int captureFailCount) {
        this.captureFailCount = captureFailCount;
    }

    public void setCaptureFailTime(final String captureFailTime) {
        this.captureFailTime = captureFailTime;
    }

    public void setCaptureResult(final int captureResult) {
        this.captureResult = captureResult;
    }

    public void setCaptureTotalCount(final int captureTotalCount) {
        this.captureTotalCount = captureTotalCount;
    }

    public void setExplorerStatus(final int value) {
        explorerStatus = value;
    }

}
