package recording;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.log.Logger;
import app.storage.ImageSaveRequest;
import app.thumbnail.ThumbnailManager;
import app.thumbnail.UriThumbnailRequest;

/**
 * Stores finished captures: writes the JPEG file, registers it with MediaStore and hands the new
 * uri to the thumbnail. Runs on the caller's thread. Enabled until setEnabled(false) or release.
 */
public class AuxiliaryController {
    private static final String TAG = "AuxiliaryController";
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        Logger.debug(TAG, "setEnabled, enabled: " + enabled);
        this.enabled = enabled;
    }

    /**
     * After release every request is ignored.
     */
    public void release() {
        Logger.debug(TAG, "release");
        this.enabled = false;
    }

    /**
     * Registers the picture as an image row and writes the bytes through it, so the file lands
     * at dir/name; without a row it writes the file directly. Shows it as the thumbnail. A failed
     * write registers nothing.
     */
    public void save(ImageSaveRequest request) {
        if (!this.enabled) {
            Logger.info(TAG, "save, not enabled, so return");
            return;
        }
        File dir = new File(request.dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, request.name);
        Uri uri = null;
        try {
            uri = request.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.values);
        } catch (Exception e) {
            Logger.error(TAG, "save, insert fail: " + file.getAbsolutePath(), e);
        }
        try (OutputStream outputStream = uri != null ? request.contentResolver.openOutputStream(uri)
                : new FileOutputStream(file)) {
            outputStream.write(request.jpeg);
        } catch (IOException e) {
            Logger.error(TAG, "save, write fail: " + file.getAbsolutePath(), e);
            if (uri != null) {
                request.contentResolver.delete(uri, null, null);
            }
            return;
        }
        Logger.info(TAG, "save, path: " + file.getAbsolutePath() + ", uri: " + uri);
        updateThumbnail(request.thumbnailManager, request.contentResolver, uri);
    }

    /**
     * The video row is already published by the recorder; this shows it as the thumbnail.
     */
    public void handleRecordResult(RecordResult result) {
        if (!this.enabled) {
            Logger.info(TAG, "handleRecordResult, not enabled, so return");
            return;
        }
        Logger.info(TAG, "handleRecordResult, path: " + result.path + ", uri: " + result.uri);
        updateThumbnail(result.thumbnailManager, result.contentResolver, result.uri);
    }

    private void updateThumbnail(ThumbnailManager thumbnailManager, ContentResolver contentResolver, Uri uri) {
        if (thumbnailManager != null && uri != null) {
            // addRequest sets the size.
            thumbnailManager.addRequest(new UriThumbnailRequest(contentResolver, uri, null));
        }
    }
}
