/*
 * Runs queued thumbnail requests on the manager's background looper. Any non-null result is stored
 * as the current thumbnail, and then the listener is notified with the current URI and bitmap.
 */
package app.thumbnail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.Logger;

class ThumbnailHandler extends Handler {
    final ThumbnailManager manager;

    public ThumbnailHandler(ThumbnailManager thumbnailManager, Looper looper) {
        super(looper);
        this.manager = thumbnailManager;
    }

    @Override
    public void handleMessage(Message message) {
        Logger.i("ThumbnailManager", "handleMessage");
        ThumbnailRequest request = (ThumbnailRequest) message.obj;
        Thumbnail thumbnail = request.execute();
        // A failed request keeps the previous thumbnail, and the listener is sent that one again
        // if it exists. The callback runs on this looper's thread, not the main thread.
        if (null != thumbnail) {
            manager.currentThumbnail = thumbnail;
        }

        if (null != manager.listener && null != manager.currentThumbnail) {
            manager.listener.onUpdate(manager.currentThumbnail.getUri(), manager.currentThumbnail.getBitmap());
        }

        super.handleMessage(message);
    }
}
