/*
 * Loads, on a background thread, the newest capture thumbnail from the media store using the
 * manager's context and size. On completion it clears the manager's loadTask reference and then
 * takes one of three paths. If the task was cancelled or found nothing, the listener is told with
 * nulls. If the result has the same URI as the current thumbnail, nothing changes. Otherwise the
 * temp file is deleted, the result becomes the manager's current thumbnail, and the listener gets
 * its URI and bitmap. The raw AsyncTask overrides only cast and forward to the typed helper
 * methods.
 */
package app.thumbnail;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.log.Logger;

class LoadThumbnailTask extends AsyncTask {
    final ThumbnailManager manager;

    LoadThumbnailTask(ThumbnailManager thumbnailManager) {
        super();
        this.manager = thumbnailManager;
    }

    /**
     * Runs inside doInBackground, so the database query stays off the calling thread.
     */
    protected Thumbnail loadThumbnail(Void... voidArr) {
        Logger.i("ThumbnailManager", "doInBackground, LoadThumbnailAsyncTask");
        return Thumbnail.getLastFromDatabase(manager.context, manager.thumbnailSize);
    }

    protected void handleCancelled(Thumbnail thumbnail) {
        Logger.i("ThumbnailManager", "onCancelled, with parameter Thumbnail thumbnail");
        // Clearing the reference lets the manager's onResume start a new task later.
        manager.loadTask = null;
        super.onCancelled(thumbnail);
    }

    protected void handlePostExecute(Thumbnail thumbnail) {
        Logger.i("ThumbnailManager", "onPostExecute");
        manager.loadTask = null;
        // Cancellation or an empty result still notifies the listener, with nulls, so it can clear
        // what it shows.
        if (isCancelled() || thumbnail == null) {
            if (null != manager.listener) {
                manager.listener.onUpdate(null, null);
            }
            return;
        }

        if (null != manager.currentThumbnail) {
            Uri oldUri = manager.currentThumbnail.getUri();
            Uri newUri = thumbnail.getUri();
            Logger.i("ThumbnailManager", "onPostExecute, oldUri: " + oldUri + ", newUri: " + newUri);
            // URIs are compared as strings. A match means the shown thumbnail is already current,
            // so neither the temp file nor the listener is touched.
            if (null != oldUri && null != newUri && TextUtils.equals(oldUri.toString(), newUri.toString())) {
                super.onPostExecute(thumbnail);
                return;
            }
        }

        Logger.i("ThumbnailManager", "onPostExecute, mCurrentThumbnail: " + manager.currentThumbnail +
                ", thumbnail: " + thumbnail);
        // The cached temp copy belongs to the old thumbnail, so it is removed before the new one
        // replaces it.
        Thumbnail.deleteTempFile();
        manager.currentThumbnail = thumbnail;
        if (null != manager.listener) {
            manager.listener.onUpdate(manager.currentThumbnail.getUri(), manager.currentThumbnail.getBitmap());
        }

        super.onPostExecute(thumbnail);
    }

    /**
     * execute passes a Void array, which is cast back for the typed loader.
     */
    @Override
    protected Object doInBackground(Object[] voidArr) {
        return loadThumbnail((Void[]) voidArr);
    }

    @Override
    protected void onCancelled() {
        Logger.i("ThumbnailManager", "onCancelled");
        manager.loadTask = null;
        super.onCancelled();
    }

    /**
     * Receives the background result when the task is cancelled after it finishes loading.
     */
    @Override
    protected void onCancelled(Object obj) {
        handleCancelled((Thumbnail) obj);
    }

    @Override
    protected void onPostExecute(Object obj) {
        handlePostExecute((Thumbnail) obj);
    }
}
