/*
 * Pairs a media URI with its bitmap and builds it in one of three ways: from a content URI through
 * ContentResolver.loadThumbnail, from the newest capture-directory image or video in MediaStore,
 * or from a temp file on external storage. saveToFile writes the URI as a modified-UTF string
 * followed by a JPEG of the bitmap, and getLastFromFile reads them back in the same order.
 * getLastFromFile also marks the result as file-sourced, so callers can skip saving it again. Load
 * failures are logged or printed, and null is returned instead of an exception.
 */
package app.thumbnail;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.log.Logger;
import app.util2.CameraUtil;

public class Thumbnail {
    /**
     * One fixed path is shared by save, load and delete, so only one thumbnail is cached at a
     * time.
     */
    private static final String tempPath = Environment.getExternalStorageDirectory() + "/.tmp";
    private Uri uri = null;
    private Bitmap bitmap = null;
    private boolean fromFile = false;

    public Thumbnail(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
    }

    /**
     * Returns null when loadThumbnail throws. The cancellation signal is local and never cancelled
     * here.
     */
    public static Thumbnail createFromUri(ContentResolver contentResolver, Uri uri, Size size) {
        Logger.i("Thumbnail", "createThumbnailFromUri, uri: " + uri);
        CancellationSignal cancellationSignal = new CancellationSignal();
        Thumbnail thumbnail = null;
        try {
            Bitmap thumbnailBitmap = contentResolver.loadThumbnail(uri, size, cancellationSignal);
            thumbnail = new Thumbnail(uri, thumbnailBitmap);
        } catch (Exception e) {
            Logger.e("Thumbnail", "createThumbnailFromUri, get bitmap error: " + e.toString());
        }
        return thumbnail;
    }

    /**
     * A missing file is a no-op, and the delete result is ignored.
     */
    public static void deleteTempFile() {
        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @SuppressLint("Range")
    public static Thumbnail getLastFromDatabase(Context context, int thumbnailSize) {
        Logger.i("Thumbnail", "getLastThumbnailFromDatabase");
        Thumbnail thumbnail = null;
        // LIKE with a trailing % matches every path that begins with the capture directory prefix,
        // including subfolders.
        String selection = MediaStore.MediaColumns.DATA + " like ?";
        String[] selectionArgs = {CameraUtil.getCaptureDirPath() + "%"};
        Uri uri = null;
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Both queries sort newest first, so only the first row of each needs reading.
            imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, selection, selectionArgs,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
            // This early return still runs the finally block, so any opened cursor is closed.
            if ((imageCursor == null || imageCursor.getCount() == 0) &&
                    (videoCursor == null || videoCursor.getCount() == 0)) {
                return null;
            }
            // Zero stands for an absent or unreadable side, so the other side wins the comparison
            // below.
            long dateAddedImage = 0;
            long dateAddedVideo = 0;
            if (imageCursor != null && imageCursor.getCount() > 0) {
                Logger.i("Thumbnail", "getLastThumbnailFromDatabase, image cursor count: " + imageCursor.getCount());
                imageCursor.moveToFirst();
                if (imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED) >= 0) {
                    dateAddedImage = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                }
                Logger.i("Thumbnail", "getLastThumbnailFromDatabase, last image time: " + dateAddedImage);
            }
            if (videoCursor != null && videoCursor.getCount() > 0) {
                Logger.i("Thumbnail", "getLastThumbnailFromDatabase, video cursor count: " + videoCursor.getCount());
                videoCursor.moveToFirst();
                if (videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED) >= 0) {
                    dateAddedVideo = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                }
                Logger.i("Thumbnail", "getLastThumbnailFromDatabase, last video time: " + dateAddedVideo);
            }

            // Ties go to the image: image 1700 against video 1700 takes this branch, while image
            // 1600 against video 1700 falls to the video branch. The video branch is also used if
            // the image cursor lacks an _ID column.
            if (dateAddedImage >= dateAddedVideo && imageCursor != null && imageCursor.getCount() > 0 &&
                    imageCursor.getColumnIndex(MediaStore.Images.Media._ID) >= 0) {
                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // A square of thumbnailSize per side is requested.
                Size size = new Size(thumbnailSize, thumbnailSize);
                thumbnail = Thumbnail.createFromUri(contentResolver, uri, size);
            } else if (videoCursor != null && videoCursor.getCount() > 0 &&
                    videoCursor.getColumnIndex(MediaStore.Video.Media._ID) >= 0) {
                int id = videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID));
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                Size size = new Size(thumbnailSize, thumbnailSize);
                thumbnail = Thumbnail.createFromUri(contentResolver, uri, size);
            }

            Logger.i("Thumbnail", "getLastThumbnailFromDatabase, uri: " + uri);
        } catch (Exception e) {
            // Any query or read error is logged, and whatever thumbnail was built so far is
            // returned, usually null.
            Logger.e("Thumbnail", "getLastThumbnailFromDatabase, e: " + e.toString());
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }

            if (videoCursor != null) {
                videoCursor.close();
            }
        }
        return thumbnail;
    }

    /**
     * Returns null if the temp file is absent, is not a regular file, or cannot be read.
     */
    public static Thumbnail getLastFromFile() {
        Logger.i("Thumbnail", "getLastThumbnailFromFile");
        Thumbnail thumbnail = null;
        File tempFile = new File(tempPath);
        if (tempFile.exists() && tempFile.isFile()) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = new DataInputStream(new FileInputStream(tempFile));
                // The read order must match saveToFile: the UTF-encoded URI first, then the image
                // bytes.
                Uri uri = Uri.parse(dataInputStream.readUTF());
                // decodeStream returns null on unreadable image data, so the thumbnail may carry a
                // null bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(dataInputStream);
                thumbnail = new Thumbnail(uri, bitmap);
                thumbnail.setFromFile(true);
                Logger.i("Thumbnail", "getLastThumbnailFromFile, uri: " + uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return thumbnail;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isFromFile() {
        return fromFile;
    }

    public void saveToFile() {
        Logger.i("Thumbnail", "saveThumbnail, mUri: " + uri + ", mBitmap: " + bitmap);
        // If there is no URI, no bitmap, or the bitmap is recycled, nothing is written and any
        // existing file is left intact.
        if (null == uri || null == bitmap || bitmap.isRecycled()) {
            return;
        }

        File tempFile = new File(tempPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = new DataOutputStream(new FileOutputStream(tempFile));
            // writeUTF prefixes a two-byte length, so a URI whose encoding exceeds 65535 bytes
            // throws UTFDataFormatException, which is caught below as an IOException.
            dataOutputStream.writeUTF(uri.toString());
            // The JPEG at quality 90 follows directly after the URI in the same stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, dataOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void setFromFile(boolean loadFromFile) {
        fromFile = loadFromFile;
    }

    @Override
    public String toString() {
        String text = "Thumbnail{ mUri: " + uri +
                ", mBitmap: " + bitmap + ", mbFromFile: " + fromFile + "}";
        return text;
    }
}
