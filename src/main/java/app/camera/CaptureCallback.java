package app.camera;

import android.hardware.camera2.CaptureRequest;

/**
 *拍照、录像和预览过程的外部回调接口
 */
public interface CaptureCallback {
     /**
     *启动预览前的回调接口
     */
    void onBeforePreview(String cameraId, CaptureRequest.Builder builder);

     /**
     *启动录像前的回调接口
     */
    void onBeforeVideo(String cameraId, CaptureRequest.Builder builder);

    /**
     *启动照像前的回调接口
     */
    void onBeforeCapture(String cameraId, CaptureRequest.Builder builder);

     /**
     *预览流程完成后通知回调接口
     */
    void onPreviewDone(String cameraId, CaptureRequest.Builder builder);
    /**
     *录像流程完成后通知回调接口
     */
     void onVideoDone(String cameraId, CaptureRequest.Builder builder);

     /**
     *启动照像流程完成后通知回调接口
     */
     void onCaptureDone(String cameraId, CaptureRequest.Builder builder);

     /**
     *在openCamera前进行回掉
     */
    void onBeforeOpenCamera(String cameraId);

     /**
     *打开相机失败进行回掉
     */
     void onFailOpenCamera(String cameraId, CaptureRequest.Builder builder);
}
