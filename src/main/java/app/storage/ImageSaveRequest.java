package app.storage;

import android.content.ContentResolver;
import android.content.ContentValues;

import app.thumbnail.ThumbnailManager;

/**
 * One JPEG to save as dir + name, with the MediaStore values to register it under. The thumbnail
 * manager may be null.
 */
public class ImageSaveRequest {
    public final byte[] jpeg;
    public final String dir;
    public final String name;
    public final ThumbnailManager thumbnailManager;
    public final ContentValues values;
    public final ContentResolver contentResolver;

    public ImageSaveRequest(byte[] jpeg, String dir, String name, ThumbnailManager thumbnailManager, ContentValues values, ContentResolver contentResolver) {
        this.jpeg = jpeg;
        this.dir = dir;
        this.name = name;
        this.thumbnailManager = thumbnailManager;
        this.values = values;
        this.contentResolver = contentResolver;
    }
}
