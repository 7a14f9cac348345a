package recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import app.thumbnail.ThumbnailManager;

/**
 * A finished recording: its file path, MediaStore uri and values. The thumbnail manager may be
 * null.
 */
public class RecordResult {
    public final ContentResolver contentResolver;
    public final ContentValues values;
    public final ThumbnailManager thumbnailManager;
    public final String path;
    public final Uri uri;

    public RecordResult(ContentResolver contentResolver, ContentValues values, ThumbnailManager thumbnailManager, String path, Uri uri) {
        this.contentResolver = contentResolver;
        this.values = values;
        this.thumbnailManager = thumbnailManager;
        this.path = path;
        this.uri = uri;
    }
}
