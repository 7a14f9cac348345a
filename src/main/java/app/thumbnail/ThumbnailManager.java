/*
 * Keeps the current capture thumbnail for a screen and notifies a listener when it changes.
 * Explicit requests run on a dedicated HandlerThread through ThumbnailHandler. onResume restores
 * the cached temp file and, when nothing usable is cached, starts LoadThumbnailTask to query the
 * media store. onPause saves the current thumbnail to that file and cancels a pending load. The
 * package-private fields are written by the task on the main thread and by the handler on its own
 * thread. release stops the thread and drops the context and listener.
 */
package app.thumbnail;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;

import app.log.Logger;
import app.util2.CameraUtil;

public class ThumbnailManager {
    Thumbnail currentThumbnail = null;
    Context context = null;
    ThumbnailListener listener = null;
    LoadThumbnailTask loadTask = null;
    int thumbnailSize = 0;
    private ThumbnailHandler handler = null;
    private HandlerThread handlerThread = null;

    public ThumbnailManager(Context context, int size) {
        this.context = context;
        this.thumbnailSize = size;
        startHandlerThread();
    }

    private void startHandlerThread() {
        if (null == handlerThread) {
            handlerThread = new HandlerThread("thumbnail thread");
        }
        handlerThread.start();
        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to that thread.
        handler = new ThumbnailHandler(this, handlerThread.getLooper());
    }

    private void stopHandlerThread() {
        if (null != handler) {
            // Queued messages are dropped first, so pending requests are discarded rather than run
            // during quitSafely.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != handlerThread) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public void addRequest(ThumbnailRequest thumbnailRequest) {
        Logger.i("ThumbnailManager", "addThumbnail");
        // The request's own size is overwritten with the manager's square size.
        thumbnailRequest.setSize(new Size(thumbnailSize, thumbnailSize));
        if (null != handler) {
            // Any request still queued under what 1 is removed first, so a burst of requests
            // collapses to the last one.
            handler.removeMessages(1);
            Message message = handler.obtainMessage(1, thumbnailRequest);
            message.sendToTarget();
        }
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public void onPause() {
        Logger.i("ThumbnailManager", "onPause");
        // A thumbnail that came from the temp file is not written back.
        if (null != currentThumbnail && !currentThumbnail.isFromFile()) {
            currentThumbnail.saveToFile();
        }

        if (null != loadTask && !loadTask.isCancelled()) {
            // The task's own onCancelled also clears loadTask.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void onResume() {
        currentThumbnail = Thumbnail.getLastFromFile();
        Logger.i("ThumbnailManager", "onResume, mCurrentThumbnail: " + currentThumbnail);
        // Without a listener, the restored thumbnail is kept without checking its URI.
        if (null != listener && null != currentThumbnail) {
            // check that the current uri is still valid
            if (CameraUtil.isUriValid(currentThumbnail.getUri(), context.getContentResolver())) {
                listener.onUpdate(currentThumbnail.getUri(), currentThumbnail.getBitmap());
            } else {
                currentThumbnail = null;
            }
        }
        // A media store load starts only when none is running and the cache gave nothing usable.
        if (null == loadTask && null == currentThumbnail) {
            loadTask = new LoadThumbnailTask(this);
            loadTask.execute(new Void[0]);
        }
    }

    public void release() {
        Logger.i("ThumbnailManager", "release");
        // With handler now null, later addRequest calls do nothing.
        stopHandlerThread();
        context = null;
        currentThumbnail = null;
        listener = null;
    }

    public void setListener(ThumbnailListener thumbnailListener) {
        this.listener = thumbnailListener;
    }

}
