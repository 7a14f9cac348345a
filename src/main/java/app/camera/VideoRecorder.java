/*
 * Records MP4 video from a persistent input surface into a MediaStore entry, and hands finished
 * recordings to the gallery on a background thread. prepareVideoSurface creates that surface up
 * front, or initMediaRecorder creates it lazily. startVideoRecord inserts an entry, opens it,
 * configures a new MediaRecorder around the same surface and starts it. stopVideoRecord stops the
 * recorder and posts the saved path and uri to the CameraVideoHandler thread, whose
 * notifyRecordFinished updates the gallery and passes a RecordResult to the AuxiliaryController.
 * The handler thread starts in the constructor and stops only through stopHandlerThread.
 */
package app.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import app.thumbnail.ThumbnailManager;
import app.util2.CameraUtil;
import recording.AuxiliaryController;
import recording.RecordResult;

import java.io.File;
import java.io.IOException;

import app.log.Logger;

public class VideoRecorder {
    private Context context = null;

    private MediaRecorder mediaRecorder = null;
    private Uri outputUri = null;
    private String cameraId = "0";
    private Size previewSize = null;
    private int sensorOrientation = 0;
    /**
     * Recomputed from the current sensorOrientation on each prepare or init.
     */
    private int orientationHint = 0;
    /**
     * Persistent surface reused across recorders: initMediaRecorder keeps an existing one, and
     * only prepareVideoSurface replaces it.
     */
    private Surface inputSurface = null;
    /**
     * Non-null only between a successful open in initMediaRecorder and a clean stop;
     * stopVideoRecord treats null as nothing recording.
     */
    private ParcelFileDescriptor fileDescriptor = null;
    private String savePath = null;

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private ThumbnailManager cameraController = null;
    private ContentResolver contentResolver = null;
    private AuxiliaryController recordCallback = null;

    public VideoRecorder(Context context, String cameraId, Size previewSize, Uri outputUri, ThumbnailManager cameraController, ContentResolver contentResolver, AuxiliaryController recordCallback) {
        this.context = context;
        this.cameraId = cameraId;
        this.previewSize = previewSize;
        this.outputUri = outputUri;
        this.cameraController = cameraController;
        this.contentResolver = contentResolver;
        this.recordCallback = recordCallback;

        // Started here so that stopVideoRecord has a handler to post to.
        startHandlerThread();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Each call builds a fresh MediaRecorder bound to the same input surface. If the descriptor is
     * null, the recorder is left unprepared, so the start call in startVideoRecord throws and that
     * method returns 0.
     */
    public void initMediaRecorder() throws IOException {
        Logger.info("CameraVideoManager", "initMediaRecorder");
        this.mediaRecorder = new MediaRecorder();

        // Sources must be set before the output format, and the format before the encoders and
        // output file, or MediaRecorder throws.
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        if (inputSurface == null) {
            // Created lazily when prepareVideoSurface has not run, so getInputSurface can return
            // null before the first prepare or recording.
            this.inputSurface = MediaCodec.createPersistentInputSurface();
        }

        this.mediaRecorder.setInputSurface(this.inputSurface);

        this.fileDescriptor = context.getContentResolver().openFileDescriptor(this.outputUri, "rw");
        if (fileDescriptor != null) {
            this.mediaRecorder.setOutputFile(this.fileDescriptor.getFileDescriptor());
            // 10,000,000 bit/s is 10 Mbit/s at 30 fps. The size follows the preview.
            this.mediaRecorder.setVideoEncodingBitRate(10000000);
            this.mediaRecorder.setVideoFrameRate(30);
            this.mediaRecorder.setVideoSize(this.previewSize.getWidth(), this.previewSize.getHeight());
            this.mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // Uses the value last given to setSensorOrientation, or 0 if none, so set it before
            // starting a recording.
            orientationHint = CameraUtil.getOutputOrientation(context, cameraId, sensorOrientation);
            mediaRecorder.setOrientationHint(orientationHint);
            Logger.info("CameraVideoManager", "initMediaRecorder, prepare start");
            this.mediaRecorder.prepare();
            Logger.info("CameraVideoManager", "initMediaRecorder, prepare end");
        } else {
            Logger.error("CameraVideoManager", "initMediaRecorder, videoFileDescriptor is null");
        }
    }


    /**
     * Does nothing while a thread exists; after stopHandlerThread it makes a new thread and
     * handler.
     */
    public void startHandlerThread() {
        if (handlerThread == null) {
            this.handlerThread = new HandlerThread("VideoRecorder");
            this.handlerThread.start();
            this.handler = new CameraVideoHandler(this, this.handlerThread.getLooper());
        }
    }

    public void stopHandlerThread() {
        if (this.handlerThread != null) {
            // quitSafely lets messages already due, such as a pending gallery insert, run before
            // the looper ends; handler still points at the old looper.
            this.handlerThread.quitSafely();
            this.handlerThread = null;
        }
    }

    /**
     * Creates the persistent input surface and readies it by preparing a throwaway recorder that
     * writes to a new temporary video path, then resets and releases that recorder and deletes the
     * file. The surface outlives the recorder and is what getInputSurface returns; each call
     * replaces inputSurface with a new one.
     */
    public void prepareVideoSurface() {
        Logger.info("CameraVideoManager", "prepareVideoSurface");
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        inputSurface = MediaCodec.createPersistentInputSurface();
        mediaRecorder.setInputSurface(inputSurface);

        mediaRecorder.setVideoEncodingBitRate(10000000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        orientationHint = CameraUtil.getOutputOrientation(context, cameraId, sensorOrientation);
        mediaRecorder.setOrientationHint(orientationHint);

        File videoFile = new File(CameraUtil.getNewVideoPath());
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        try {
            // A prepare failure is only printed, and the cleanup below still runs.
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaRecorder.reset();
        mediaRecorder.release();

        CameraUtil.deleteFile(videoFile);

    }

    /**
     * Releases without stopping; a second call does nothing because the field is cleared.
     */
    public void releaseMediaRecorder() {
        if (this.mediaRecorder != null) {
            this.mediaRecorder.release();
            this.mediaRecorder = null;
        }
    }

    /**
     * Applies only to the current recorder, and each startVideoRecord builds a new one, so call
     * this after starting.
     */
    public void setOnErrorListener(MediaRecorder.OnErrorListener onErrorListener) {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(onErrorListener);
        }
    }

    public void setSensorOrientation(int sensorOrientation) {
            this.sensorOrientation = sensorOrientation;
    }

    /**
     * Returns 1 once recording has started, otherwise 0. Any exception from init or start gives 0
     * and deletes the inserted entry. savePath is stored even when starting fails.
     */
    public synchronized int startVideoRecord(final String videoSavePath) {
        Logger.debug("CameraVideoManager", "startVideoRecord, videoSavePath: " + videoSavePath);
        int ret = 0;
        savePath = videoSavePath;

        // A null ContentValues returns 0 before any entry is inserted.
        ContentValues values = CameraUtil.createFileContentValues(videoSavePath);
        if (values == null) {
            Logger.error("CameraVideoManager", "startVideoRecord, values is null");
            return ret;
        } else {
            String relativePath = CameraUtil.getRelativeDirPath(videoSavePath);
            // An empty relative directory falls back to the separator, "/".
            if (TextUtils.isEmpty(relativePath)) {
                relativePath = File.separator;
            }
            Logger.debug("CameraVideoManager", "startVideoRecord, relativePath " + relativePath);
            outputUri = CameraUtil.insertVideoWithRelativePath(contentResolver, values, relativePath);
            if (outputUri == null) {
                Logger.error("CameraVideoManager", "startVideoRecord, videoSavePathUri is null, so return");
                return ret;
            } else {
                try {
                    initMediaRecorder();
                    mediaRecorder.start();
                    ret = 1;
                } catch (Exception e) {
                    Logger.error("CameraVideoManager", "startVideoRecord, start fail", e);
                    // Removes the MediaStore entry inserted above, so a failed start leaves no
                    // empty item.
                    contentResolver.delete(outputUri, null, null);
                }
            }
        }
        return ret;
    }

    /**
     * Returns 0 without touching the recorder when no descriptor is open. On success the gallery
     * insert of this recording's path and uri runs on the handler thread (message 2). On failure
     * the file at savePath is queued for deletion (message 1).
     */
    public synchronized int stopVideoRecord() {
        int ret = 0;
        if (fileDescriptor == null) {
            Logger.debug("CameraVideoManager", "stopVideoRecord, mVideoFileDescriptor is null, so return");
            return ret;
        }
        Logger.debug("CameraVideoManager", "stopVideoRecord, mNextVideoAbsolutePathUri: " + outputUri);
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; that
            // lands in the catch and queues deletion of the file.
            mediaRecorder.stop();
            mediaRecorder.reset();
            if (fileDescriptor != null) {
                fileDescriptor.close();
                fileDescriptor = null;
            }
            // The Pair captures savePath and outputUri now, so a recording started before the
            // message runs cannot change what this one reports.
            handler.obtainMessage(2, new Pair<>(savePath, outputUri)).sendToTarget();
            ret = 1;
        } catch (Exception e) {
            if (savePath != null) {
                handler.obtainMessage(1, savePath).sendToTarget();
            }
        }

        return ret;
    }

    /**
     * Runs on the handler thread with the path and uri of the stopped recording. savePath and
     * outputUri are cleared only when values could be built and no new recording has set them.
     */
    final synchronized void notifyRecordFinished(String videoPath, Uri videoUri) {
        // The gallery insert runs even when values is null; only the RecordResult and the field
        // reset depend on values.
        ContentValues values = CameraUtil.createFileContentValues(videoPath);
        CameraUtil.insertVideoForGallery(contentResolver, values, videoUri);
        if (values != null) {
            RecordResult recordResult = new RecordResult(contentResolver, values, cameraController, videoPath, videoUri);
            if (recordCallback != null) {
                recordCallback.handleRecordResult(recordResult);
            }
            // Example: stopping A posts (pathA, uriA); if startVideoRecord for B runs first,
            // outputUri is uriB, the check fails, and B's fields stay.
            if (videoUri.equals(outputUri)) {
                savePath = null;
                outputUri = null;
            }
        }
    }

    /**
     * A null path or a missing file is skipped, and a failed delete is ignored.
     */
    final void deleteFile(String videoPath) {
        if (videoPath != null) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }


}
