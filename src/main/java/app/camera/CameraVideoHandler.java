package app.camera;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import app.log.Logger;

/**
 * The handler to deal with video stop or delete
 */
class CameraVideoHandler extends Handler {
    final VideoRecorder manager;

    /**
     * Messages run on the given looper, which is VideoRecorder's own thread.
     */
    CameraVideoHandler(VideoRecorder videoRecorder, Looper mCameraHeadThread) {
        super(mCameraHeadThread);
        this.manager = videoRecorder;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.debug("CameraVideoManager", "handleMessage, what: " + msg.what);
        // 1 deletes the file whose path (a String) is in msg.obj; 2 finishes the recording whose
        // path and uri (a Pair) are in msg.obj. Other values are ignored.
        switch (msg.what) {
            case 1:
                String filePath = (String) msg.obj;
                this.manager.deleteFile(filePath);
                break;

            case 2:
                Pair<String, Uri> record = (Pair<String, Uri>) msg.obj;
                this.manager.notifyRecordFinished(record.first, record.second);
                break;
        }
    }
}
