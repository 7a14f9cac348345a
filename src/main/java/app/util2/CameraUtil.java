package app.util2;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ExifInterface;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.utils.ExternFunction;
import com.oplus.engineercamera.utils.OplusHalClientJNI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.calib.CameraStateVerifier;
import app.camera.Camera2Characteristics;
import app.camera.CameraConstants;
import app.config.CameraConfig;
import app.exif.ExifData;
import app.log.Logger;
import app.serial.Serializer;
import app.type.TestItem;
import app.type.TestType;
import environment.AppEnvironment;
import java.util.Arrays;

/**
 * Static helpers shared by the camera screens: files and persist bins, image conversion, EXIF,
 * MediaStore rows, preview sizes and orientation, screen metrics and the state-verify checks.
 */
public class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * EXIF tags that readExif keeps and addExifTags writes back after a picture is re-encoded.
     * Size and thumbnail tags are left out because they describe the old encoding.
     */
    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME,
            ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
            ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_APERTURE_VALUE,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_EXPOSURE_MODE,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_SCENE_CAPTURE_TYPE,
            ExifInterface.TAG_DIGITAL_ZOOM_RATIO,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    // ---------------------------------------------------------------- files and persist bins

    /**
     * Writes data to path, replacing any old file and creating missing parent directories. A
     * write error is logged, not thrown.
     */
    public static void dumpPreview(byte[] data, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Logger.error(TAG, "dumpPreview, write failed, path: " + path, e);
        }
    }

    /**
     * Writes the first plane of an image (a RAW frame) to path as dumpPreview does, and closes
     * the image.
     */
    public static void dumpImage(Image image, String path) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        dumpPreview(data, path);
        image.close();
    }

    /**
     * dumpPreview that, when sync is set, also forces the bytes to the disk before returning.
     */
    public static void dumpPreviewWithSync(byte[] data, String path, boolean sync) {
        dumpPreview(data, path);
        if (sync) {
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.getFD().sync();
            } catch (IOException e) {
                Logger.error(TAG, "dumpPreviewWithSync, sync failed, path: " + path, e);
            }
        }
    }

    /**
     * The whole file, or null when it is missing or can't be read.
     */
    public static byte[] readFileToBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            Logger.error(TAG, "readFileToBytes, read failed, path: " + path, e);
            return null;
        }
    }

    /**
     * Copies assets/<assetFolder>/<fileName> into dstDir, creating the folder. A failure is logged.
     */
    public static void copyAssetToFile(Context context, String assetFolder, String fileName, String dstDir) {
        try (java.io.InputStream in = context.getAssets().open(assetFolder + "/" + fileName)) {
            dumpPreview(in.readAllBytes(), new File(dstDir, fileName).getPath());
        } catch (IOException e) {
            Logger.error(TAG, "copyAssetToFile, copy failed: " + assetFolder + "/" + fileName, e);
        }
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Logger.error(TAG, "deleteFile, delete failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Writes data to path (as dumpPreview).
     */
    public static void writeBytesToFile(String path, byte[] data) {
        dumpPreview(data, path);
    }

    /**
     * Copies the file src to dst, replacing dst; a missing src or a write error is logged.
     */
    public static void copyFile(String src, String dst) {
        byte[] data = readFileToBytes(src);
        if (data != null) {
            dumpPreview(data, dst);
        }
    }

    /**
     * Main DAC of an AF DAC file: the little-endian int in bytes 0-3.
     */
    public static int bytesToShort(byte[] data) {
        return ByteBuffer.wrap(data, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Sub DAC of an AF DAC file: the little-endian int in bytes 4-7.
     */
    public static int bytesToInt(byte[] data) {
        return ByteBuffer.wrap(data, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Copies each entry's persist srcPath to its local dstPath through the native HAL client and
     * returns true only if every copy reports 0 (success). Parent directories of dstPath are
     * created first.
     */
    public static boolean readFilesFromPersist(OplusHalClientJNI jni, BackupFileInfo[] files) {
        boolean allRead = true;
        for (BackupFileInfo info : files) {
            File parent = new File(info.dstPath).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            int result = jni.readFileFromPersist(info.dstPath, info.srcPath);
            Logger.info(TAG, "readFilesFromPersist, " + info.srcPath + " -> " + info.dstPath + ", result: " + result);
            if (result != 0) {
                allRead = false;
            }
        }
        return allRead;
    }

    /**
     * Writes the local file to persistPath through the native HAL client; true when it reports 0.
     */
    public static boolean writeFileToPersist(OplusHalClientJNI jni, String localPath, String persistPath) {
        int result = jni.writeFileToPersist(localPath, persistPath);
        Logger.info(TAG, "writeFileToPersist, " + localPath + " -> " + persistPath + ", result: " + result);
        return result == 0;
    }

    /**
     * For each entry, reads srcPath through the engineer HAL and writes it to dstPath and, when
     * set, backupDstPath. When srcPath cannot be read, the entry's backupModel (and its own
     * destinations) is tried instead, down the chain.
     */
    public static void dumpHalFiles(BackupFileInfo[] files) {
        for (BackupFileInfo info : files) {
            BackupFileInfo model = info;
            while (model != null) {
                byte[] data = EngineerHalHelper.readVendorFile(model.srcPath);
                if (data != null) {
                    Logger.info(TAG, "dumpHalFiles, " + model.srcPath + ", length: " + data.length + ", expected: " + model.fileLength);
                    if (model.dstPath != null) {
                        dumpPreview(data, model.dstPath);
                    }
                    if (model.backupDstPath != null) {
                        dumpPreview(data, model.backupDstPath);
                    }
                    break;
                }
                Logger.error(TAG, "dumpHalFiles, read failed: " + model.srcPath);
                model = model.backupModel;
            }
        }
    }

    /**
     * dumpHalFiles on a pool thread; returns at once.
     */
    public static void dumpHalFilesAsync(BackupFileInfo[] files) {
        AsyncRunner.execute(new TaskRunnable(files));
    }

    // ---------------------------------------------------------------- capture paths

    /**
     * A new, unused .jpg path in the capture directory (IMG_<time>.jpg), creating the directory.
     */
    public static String getNewJpegPath() {
        return newCapturePath("IMG_", ".jpg");
    }

    /**
     * dir + prefix_frame_exposureNs_dac[_extra] + ext, the name of a dumped preview frame.
     */
    public static String buildFileName(String dir, String prefix, long frameNumber, long exposureNs, int dac,
            String extra, String ext) {
        return dir + prefix + "_" + frameNumber + "_" + exposureNs + "_" + dac + (extra != null ? "_" + extra : "") + ext;
    }

    /**
     * A new, unused .mp4 path in the capture directory (VID_<time>.mp4), creating the directory.
     */
    public static String getNewVideoPath() {
        return newCapturePath("VID_", ".mp4");
    }

    /**
     * A new, unused aging media path in the capture directory (Eng_Aging_<time><ext>); the aging
     * screens delete these files by that prefix.
     */
    public static String createMediaFilePath(String ext) {
        return newCapturePath("Eng_Aging_", ext);
    }

    private static String newCapturePath(String prefix, String ext) {
        File dir = new File(CameraConstants.dcimCameraPath);
        dir.mkdirs();
        String base = prefix + getCurrentTimeString();
        File file = new File(dir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + ext);
        }
        return file.getAbsolutePath();
    }

    /**
     * File name (no directory) for a test shot: "camera<id>_flash_<mode><ext>", e.g.
     * camera0_flash_off.jpg. The same camera and flash mode always give the same name, so a new
     * shot replaces the last one in the same directory.
     */
    public static String getPictureFileName(int cameraId, String flashMode, String ext) {
        return "camera" + cameraId + "_flash_" + flashMode + ext;
    }

    /**
     * The capture directory, ending with a separator.
     */
    public static String getCaptureDirPath() {
        return CameraConstants.dcimCameraPath;
    }

    /**
     * MediaStore RELATIVE_PATH of the directory holding path, e.g. "DCIM/Camera/" for a file in
     * DCIM/Camera. Empty when the file sits directly in, or outside, external storage.
     */
    public static String getRelativeDirPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String parent = new File(path).getParent();
        if (parent == null) {
            return "";
        }
        String dir = parent + File.separator;
        return dir.startsWith(root) ? dir.substring(root.length()) : "";
    }

    /**
     * The current local time as yyyyMMdd_HHmmss, safe to use as a file or directory name.
     */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- image conversion and EXIF

    /**
     * Packs a YUV_420_888 image into one NV21 array (Y rows, then interleaved V/U), dropping row
     * and pixel stride padding.
     */
    public static byte[] imageToNv21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        byte[] nv21 = new byte[width * height * 3 / 2];
        int pos = 0;

        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        for (int row = 0; row < height; row++) {
            int rowStart = row * yRowStride;
            if (yPixelStride == 1) {
                yBuffer.position(rowStart);
                yBuffer.get(nv21, pos, width);
                pos += width;
            } else {
                for (int col = 0; col < width; col++) {
                    nv21[pos++] = yBuffer.get(rowStart + col * yPixelStride);
                }
            }
        }

        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uRowStride = planes[1].getRowStride();
        int uPixelStride = planes[1].getPixelStride();
        int vRowStride = planes[2].getRowStride();
        int vPixelStride = planes[2].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                nv21[pos++] = vBuffer.get(row * vRowStride + col * vPixelStride);
                nv21[pos++] = uBuffer.get(row * uRowStride + col * uPixelStride);
            }
        }
        return nv21;
    }

    /**
     * Shows a YUV420p frame of width x height in the GL view through its renderer.
     */
    public static void displayYuvData(app.gl.YuvRenderer renderer, android.opengl.GLSurfaceView view, byte[] yuv,
            int width, int height) {
        renderer.updateFrame(yuv, width, height);
        view.requestRender();
    }

    /**
     * Packs an image into one array: NV21 for format 17 (ImageFormat.NV21), otherwise planar
     * I420 (all Y, then all U, then all V).
     */
    public static byte[] getYuvDataFromImage(Image image, int format) {
        byte[] nv21 = imageToNv21(image);
        if (format == ImageFormat.NV21) {
            return nv21;
        }
        int ySize = image.getWidth() * image.getHeight();
        int quarter = (nv21.length - ySize) / 2;
        byte[] i420 = new byte[nv21.length];
        System.arraycopy(nv21, 0, i420, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            i420[ySize + i] = nv21[ySize + 2 * i + 1];
            i420[ySize + quarter + i] = nv21[ySize + 2 * i];
        }
        return i420;
    }

    /**
     * A planar I420 frame of width x height in the NV21 layout (Y, then interleaved V/U).
     */
    public static byte[] convertYuvLayout(byte[] i420, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        if (i420.length < ySize + 2 * quarter) {
            Logger.error(TAG, "convertYuvLayout, " + i420.length + " bytes is too short for " + width + "x" + height);
            return i420;
        }
        byte[] nv21 = new byte[ySize + 2 * quarter];
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = i420[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
        return nv21;
    }

    /**
     * Compresses an NV21 frame of the given size to JPEG (quality 100) through YuvImage.
     */
    public static byte[] yuvToJpeg(byte[] nv21, int width, int height) {
        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes JPEG bytes into a bitmap; null if they cannot be decoded.
     */
    public static Bitmap decodeBitmap(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Returns a copy of bitmap rotated clockwise by degrees and, when mirror is set, then flipped
     * left to right.
     */
    public static Bitmap rotateAndMirrorBitmap(Bitmap bitmap, int degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            matrix.postScale(-1.0f, 1.0f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Compresses a bitmap to JPEG bytes (quality 100).
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Reads the EXIF tags listed in EXIF_TAGS from JPEG bytes. Never null: a picture without
     * EXIF, or one that cannot be parsed, gives empty data.
     */
    public static ExifData readExif(byte[] jpeg) {
        Map<String, String> attributes = new HashMap<>();
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            for (String tag : EXIF_TAGS) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    attributes.put(tag, value);
                }
            }
        } catch (IOException e) {
            Logger.error(TAG, "readExif, parse failed", e);
        }
        return new ExifData(attributes);
    }

    /**
     * Returns jpeg with the given EXIF attributes written into it. ExifInterface saves only to a
     * file, so the bytes pass through a temporary file. On error the input bytes are returned
     * unchanged.
     */
    public static byte[] addExifTags(byte[] jpeg, ExifData exifData) {
        File tempFile = null;
        try {
            tempFile = File.createTempFile("exif", ".jpg");
            Files.write(tempFile.toPath(), jpeg);
            ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());
            for (Map.Entry<String, String> entry : exifData.getAttributes().entrySet()) {
                exif.setAttribute(entry.getKey(), entry.getValue());
            }
            exif.saveAttributes();
            return Files.readAllBytes(tempFile.toPath());
        } catch (IOException e) {
            Logger.error(TAG, "addExifTags, write failed", e);
            return jpeg;
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    // ---------------------------------------------------------------- media store

    /**
     * MediaStore values for a saved JPEG: its folder, names, mime type, time taken, size and
     * orientation.
     */
    public static ContentValues buildImageContentValues(String path, int width, int height, int orientation) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, getRelativeDirPath(path));
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        return values;
    }

    /**
     * MediaStore values for a video file at path (names, mime type, times); null when path is
     * null.
     */
    public static ContentValues createFileContentValues(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, now);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, now / 1000);
        return values;
    }

    /**
     * Inserts a pending video row under relativePath and returns its Uri, or null when the
     * insert fails. insertVideoForGallery publishes it once the recording is finished.
     */
    public static Uri insertVideoWithRelativePath(ContentResolver resolver, ContentValues values, String relativePath) {
        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);
        try {
            return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.error(TAG, "insertVideoWithRelativePath, insert failed, relativePath: " + relativePath, e);
            return null;
        }
    }

    /**
     * Updates the finished video row at uri with values and clears its pending flag, so the
     * gallery shows it. Does nothing when values or uri is null.
     */
    public static void insertVideoForGallery(ContentResolver resolver, ContentValues values, Uri uri) {
        if (values == null || uri == null) {
            Logger.error(TAG, "insertVideoForGallery, values or uri is null, uri: " + uri);
            return;
        }
        values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
        int rows = resolver.update(uri, values, null, null);
        Logger.debug(TAG, "insertVideoForGallery, uri: " + uri + ", rows: " + rows);
    }

    /**
     * Deletes the MediaStore video rows whose file path contains path, where the app may.
     */
    public static void deleteVideosByPath(ContentResolver resolver, String path) {
        deleteMediaByPath(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * Opens the newest MMI video of cameraId (camera<id>_flash_*.mp4 at the storage root) in a
     * video player; logs when there is none.
     */
    public static void playVideo(Context context, int cameraId) {
        String path = CameraConstants.rootPath + getPictureFileName(cameraId, "", "");
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA + " like ?",
                new String[]{path + "%.mp4"}, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.info(TAG, "playVideo, no video of camera " + cameraId);
                return;
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "playVideo, no player", e);
        }
    }

    /**
     * Deletes the MediaStore image rows whose file path contains path, where the app may.
     */
    public static void deleteImagesByPath(ContentResolver resolver, String path) {
        deleteMediaByPath(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static void deleteMediaByPath(ContentResolver resolver, Uri table, String path) {
        try {
            int rows = resolver.delete(table, MediaStore.MediaColumns.DATA + " like ?",
                    new String[]{"%" + path + "%"});
            Logger.info(TAG, "deleteMediaByPath, " + table + ", path: " + path + ", rows: " + rows);
        } catch (SecurityException e) {
            // Rows of media that another app owns, or none at all, cannot be deleted here.
            Logger.error(TAG, "deleteMediaByPath, " + table + ", path: " + path, e);
        }
    }

    /**
     * True while uri still points to an existing row; false for null, deleted or unreadable.
     */
    public static boolean isUriValid(Uri uri, ContentResolver resolver) {
        if (uri == null) {
            return false;
        }
        try (Cursor cursor = resolver.query(uri, new String[]{BaseColumns._ID}, null, null, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            Logger.error(TAG, "isUriValid, query failed, uri: " + uri, e);
            return false;
        }
    }

    // ---------------------------------------------------------------- sizes, orientation, screen

    /**
     * Preview size from choices: the largest one with the aspect ratio of the view (of the screen
     * while the view has no size) that fits on the screen; else the smallest with that ratio;
     * else the one with the closest ratio.
     */
    public static Size chooseOptimalPreviewSize(Size[] choices, Size viewSize, Size screenSize) {
        Size target = viewSize.getWidth() > 0 && viewSize.getHeight() > 0 ? viewSize : screenSize;
        float ratio = (float) Math.max(target.getWidth(), target.getHeight()) / Math.min(target.getWidth(), target.getHeight());
        int screenLong = Math.max(screenSize.getWidth(), screenSize.getHeight());
        int screenShort = Math.min(screenSize.getWidth(), screenSize.getHeight());
        Size fitting = null;
        Size smallest = null;
        Size closest = null;
        float closestDiff = Float.MAX_VALUE;
        for (Size size : choices) {
            int sizeLong = Math.max(size.getWidth(), size.getHeight());
            int sizeShort = Math.min(size.getWidth(), size.getHeight());
            long area = (long) sizeLong * sizeShort;
            float diff = Math.abs((float) sizeLong / sizeShort - ratio);
            if (diff < closestDiff) {
                closestDiff = diff;
                closest = size;
            }
            if (diff > 0.01f) {
                continue;
            }
            if (sizeLong <= screenLong && sizeShort <= screenShort
                    && (fitting == null || area > (long) fitting.getWidth() * fitting.getHeight())) {
                fitting = size;
            }
            if (smallest == null || area < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = size;
            }
        }
        Size chosen = fitting != null ? fitting : (smallest != null ? smallest : closest);
        Logger.debug(TAG, "chooseOptimalPreviewSize, view: " + viewSize + ", screen: " + screenSize + ", chosen: " + chosen);
        return chosen;
    }

    /**
     * Video size, chosen from choices the same way as the preview size so both share one aspect
     * ratio.
     */
    public static Size chooseOpticalVideoSize(Size[] choices, Size viewSize, Size screenSize) {
        return chooseOptimalPreviewSize(choices, viewSize, screenSize);
    }

    /**
     * The largest size whose width / height matches aspectRatio; the largest size overall when
     * none matches; null for an empty list.
     */
    public static Size chooseOptimalCaptureSize(List<Size> sizes, float aspectRatio) {
        Size matching = null;
        Size largest = null;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (largest == null || area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            float ratio = (float) size.getWidth() / size.getHeight();
            if (Math.abs(ratio - aspectRatio) <= 0.01f
                    && (matching == null || area > (long) matching.getWidth() * matching.getHeight())) {
                matching = size;
            }
        }
        Size chosen = matching != null ? matching : largest;
        Logger.debug(TAG, "chooseOptimalCaptureSize, aspectRatio: " + aspectRatio + ", chosen: " + chosen);
        return chosen;
    }

    /**
     * Clockwise rotation (0, 90, 180 or 270) to apply to a JPEG or video from cameraId so it is
     * upright at the given device orientation: sensor orientation plus device orientation for
     * back cameras, minus it for front cameras. An unknown device orientation (-1) counts as 0.
     */
    public static int getOutputOrientation(Context context, String cameraId, int deviceOrientation) {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics;
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            Logger.error(TAG, "getOutputOrientation, no characteristics for camera " + cameraId, e);
            return 0;
        }
        Integer sensorValue = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = sensorValue != null ? sensorValue : 0;
        int device = deviceOrientation == -1 ? 0 : deviceOrientation;
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            return (sensorOrientation - device + 360) % 360;
        }
        return (sensorOrientation + device) % 360;
    }

    /**
     * Snaps a sensor orientation in degrees to 0, 90, 180 or 270. The previous value is kept
     * until the new reading is at least 50 degrees away from it, so the result does not flicker
     * near a boundary.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == -1) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = dist >= 45 + 5;
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Converts dp to whole pixels with the display density.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Full display width in pixels, system bars included.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Full display height in pixels, system bars included.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 1 on a large screen (smallest width at least 600 dp, e.g. the unfolded screen of a
     * foldable), where the preview is fitted to the screen height; otherwise 0.
     */
    public static int getFoldingMode(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
    }

    /**
     * The configured folding type (config com.oplus.engineercamera.configure.folding.type), or 0
     * when its .support flag is off. 2 makes the preview ignore the folding mode.
     */
    public static int getFoldingType() {
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.folding.type.support")) {
            return CameraConfig.getInt("com.oplus.engineercamera.configure.folding.type");
        }
        return 0;
    }

    /**
     * The engineering build type (system property ro.oplus.engineering.type, e.g.
     * "hightempaging"), or "" when unset.
     */
    public static String getEngineeringType() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.oplus.engineering.type", "");
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /**
     * True when the screen was started by the engineer mode app rather than from this app.
     */
    public static boolean isCallFromEngineerMode(Activity activity) {
        String caller = activity.getCallingPackage();
        return caller != null && caller.startsWith("com.oplus.engineermode");
    }

    /**
     * The int in data[from..to] (inclusive), least significant byte first.
     */
    public static int parseDataByteToInt(byte[] data, int from, int to) {
        int value = 0;
        for (int i = to; i >= from; i--) {
            value = (value << 8) | (data[i] & 0xff);
        }
        return value;
    }

    /**
     * Whether a camera of this type can be opened by its own id for video. The types left out of
     * Camera2Characteristics.getAllPhysicalIds are not: portrait 8, 10, 11, sat 12, portrait mono
     * 16, and portrait mono 15 unless its physical id config flag is set.
     */
    public static boolean isPhysicalIdSupported(int cameraType) {
        if (cameraType == 15) {
            return CameraConfig.getBoolean("com.oplus.engineercamera.configure.rear.portrait.mono1.physicalid.support");
        }
        return cameraType != 8 && cameraType != 10 && cameraType != 11 && cameraType != 12 && cameraType != 16;
    }

    // ---------------------------------------------------------------- UI

    /**
     * Opens the engineer mode app (com.oplus.engineermode) after a final result, when it is
     * installed.
     */
    public static void launchEngineerMode(android.app.Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.oplus.engineermode");
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The text shown under the chart for a calibration error code.
     */
    public static String getVerificationErrorText(Context context, int code) {
        return context.getString(com.oplus.engineercamera.R.string.camera_reason_of_failed) + ": " + code;
    }

    /**
     * The texts of the main/wide and main/tele calibration error codes, one a line.
     */
    public static String getVerificationErrorMessage(Context context, int mwCode, int mtCode) {
        return getVerificationErrorText(context, mwCode) + "\n" + getVerificationErrorText(context, mtCode);
    }

    /**
     * Plays a scale animation through the given X/Y scale values on view over durationMs.
     */
    public static void animateScale(View view, int durationMs, float[] scales) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scales),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scales));
        animatorSet.setDuration(durationMs);
        animatorSet.start();
    }

    /**
     * Hides the status and navigation bars of the window until the user swipes them in.
     */
    public static void hideSystemUi(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows text in view, styled with the gravity, size (sp) and colour, on top of layout.
     */
    public static void addTextToLayout(FrameLayout layout, String text, TextView view, int gravity,
            float textSizeSp, int color) {
        view.setText(text);
        view.setGravity(gravity);
        view.setTextSize(textSizeSp);
        view.setTextColor(color);
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Fills the surface with black, then releases it. Failures (e.g. the surface is still held by
     * the camera) are logged.
     */
    public static void clearSurface(Surface surface) {
        try {
            Canvas canvas = surface.lockCanvas(null);
            canvas.drawColor(Color.BLACK);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Logger.error(TAG, "clearSurface, failed", e);
        } finally {
            surface.release();
        }
    }

    // ---------------------------------------------------------------- product line results

    /**
     * Stores an item's product-line result in the flag file read by the product line screen:
     * result 1 stores pass, any other result stores fail. The other items keep their bytes.
     */
    public static void saveSingleItemTestResultA(Intent intent, TestItem item, int result) {
        saveProductLineFlag(intent, item, item.getIndex(), result);
    }

    /**
     * saveSingleItemTestResultA for the items of TestType, which share the same flag file.
     */
    public static void saveSingleItemTestResultB(Intent intent, TestType type, int result) {
        saveProductLineFlag(intent, type, type.getIndex(), result);
    }

    /**
     * Leaves one result file in dir: eeprompass.txt when pass, else eepromfail.txt.
     */
    public static void createResultFile(String dir, boolean pass) {
        new File(dir, "eeprompass.txt").delete();
        new File(dir, "eepromfail.txt").delete();
        try {
            new File(dir, pass ? "eeprompass.txt" : "eepromfail.txt").createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "createResultFile, create failed in " + dir, e);
        }
    }

    private static void saveProductLineFlag(Intent intent, Object item, int index, int result) {
        byte[] flags = AppEnvironment.readProductLineTestFlag();
        if (flags == null || flags.length < ExternFunction.ENG_RESULT_LENGTH) {
            flags = new byte[ExternFunction.ENG_RESULT_LENGTH];
        }
        flags[index] = 1 == result ? ExternFunction.TEST_PASS_NV_FLAG : ExternFunction.TEST_FAIL_NV_FLAG;
        int saved = EngineerHalHelper.saveVendorFile(AppEnvironment.PRODUCT_LINE_FLAG_FILE, flags);
        Logger.info(TAG, "saveProductLineFlag, action: " + (intent != null ? intent.getAction() : null)
                + ", item: " + item + ", result: " + result + ", saved: " + saved);
    }

    // ---------------------------------------------------------------- state verify

    /**
     * Expected byte length of the rear dual-camera stereoParams.bin in persist (a value chosen
     * here: the sources give none).
     */
    public static int getStereoParamsLength() {
        return 2048;
    }

    /**
     * Same as getStereoParamsLength (rear dual stereoParams.bin).
     */
    public static int getRearStereoParamsSize() {
        return getStereoParamsLength();
    }

    /**
     * Same as getStereoParamsLength (rear dual stereoParams.bin, read back after calibration).
     */
    public static int getStereoParamsFileSize() {
        return getStereoParamsLength();
    }

    /**
     * Same as getStereoParamsLength: the after-sale rear stereoParams.bin, whose front twin uses
     * getStereoParamsFileSize.
     */
    public static int getAfterSaleStereoParamsLength() {
        return getStereoParamsLength();
    }

    /**
     * Expected byte length of the front dual-camera stereoParams.bin in persist (a value chosen here).
     */
    public static int getFrontStereoParamsLength() {
        return 2048;
    }

    /**
     * Same as getFrontStereoParamsLength (front dual stereoParams.bin).
     */
    public static int getFrontStereoParamsSize() {
        return getFrontStereoParamsLength();
    }

    /**
     * Expected byte length of the main/wide triple calibration mwStereoParams*.bin (a value chosen here).
     */
    public static int getMwStereoParamsLength() {
        return 4096;
    }

    /**
     * Same as getMwStereoParamsLength (mwStereoParams.bin).
     */
    public static int getRearMwStereoParamsSize() {
        return getMwStereoParamsLength();
    }

    /**
     * Expected byte length of the main/tele triple calibration mtStereoParams*.bin (a value chosen here).
     */
    public static int getMtStereoParamsLength() {
        return 4096;
    }

    /**
     * Same as getMtStereoParamsLength (mtStereoParams.bin).
     */
    public static int getRearMtStereoParamsSize() {
        return getMtStereoParamsLength();
    }

    /**
     * Same as getMwStereoParamsLength (after-sale triple calibration, main/wide pair).
     */
    public static int getWideStereoParamsSize() {
        return getMwStereoParamsLength();
    }

    /**
     * Same as getMtStereoParamsLength (after-sale triple calibration, main/tele pair).
     */
    public static int getTeleStereoParamsSize() {
        return getMtStereoParamsLength();
    }

    /**
     * True when the file (a DAC code or golden stereo file dumped by the HAL) exists.
     */
    public static boolean isDacCodeFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * True when the main/wide and main/tele stereo bins are in persist with their expected lengths.
     */
    public static boolean isStereoParamsExist() {
        return new File("/mnt/vendor/persist/camera/mwStereoParams.bin").length() == getMwStereoParamsLength()
                && new File("/mnt/vendor/persist/camera/mtStereoParams.bin").length() == getMtStereoParamsLength();
    }

    /**
     * Expected byte length of distortionParams.bin (a value chosen here). Despite the name, callers
     * use it only as that file length.
     */
    public static int getPlatformCode() {
        return 1024;
    }

    /**
     * Expected byte length of the TOF dual-camera tof/stereoParams.bin (a value chosen here).
     */
    public static int getTofStereoParamsLength() {
        return 2048;
    }

    /**
     * Expected byte length of the TOF calibration bins tof_cal_oplus_a.bin / a+b.bin (a value chosen here).
     */
    public static int getTofCalibrationLength() {
        return 8192;
    }

    /**
     * Expected byte length of the AE sync master.bin: five lines of 64 characters and a line end
     * (aesynctest/AeSyncEepromData; checked within 3 bytes).
     */
    public static int getAeSyncMasterBinSize() {
        return 325;
    }

    /**
     * Expected byte length of the AE sync wide.bin, laid out as master.bin.
     */
    public static int getAeSyncWideBinSize() {
        return 325;
    }

    /**
     * Expected byte length of the AE sync tele.bin, laid out as master.bin.
     */
    public static int getAeSyncTeleBinSize() {
        return 325;
    }

    /**
     * Expected byte length of a dual-LED flash calibration bin, main layout (a value chosen here;
     * checked within 3 bytes).
     */
    public static int getLedCalibrationBinSize() {
        return 256;
    }

    /**
     * Expected byte length of a dual-LED flash calibration bin, secondary layout (a value
     * chosen here; checked within 3 bytes).
     */
    public static int getSecondaryLedCalibrationBinSize() {
        return 512;
    }

    /**
     * Lower-case hex MD5 of the rear main flash calibration bin (first readable of the rear dual
     * LED files), or null when none can be read.
     */
    public static String getRearMainFlashMd5() {
        byte[] data = CameraStateVerifier.getRearDualLedBytes();
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "getRearMainFlashMd5, no md5", e);
            return null;
        }
    }

    /**
     * Lower-case hex MD5 of the rear wide flash calibration bin
     * (rear_camera_2_dual_led_calibration.bin), or null when it cannot be read.
     */
    public static String getRearWideFlashMd5() {
        byte[] data = CameraStateVerifier.getRearCamera2DualLedBytes();
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.US, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "getRearWideFlashMd5, no md5", e);
            return null;
        }
    }

    /**
     * The private preferences file holding the serial number stored per camera position, keys
     * com.oplus.engineercamera.{first,second,third,fourth}.rear / {first,second}.front
     * .serial.number.information.
     */
    public static SharedPreferences getSerialNumberPrefs(Context context) {
        return context.getSharedPreferences("camera_serial_number_information", Context.MODE_PRIVATE);
    }

    /**
     * Compares the serial number stored for cameraId's position with the current device serial
     * (ExternFunction.getSerialNo), then stores the current one. True when they were equal; false
     * also when cameraId is not one of the six known positions.
     */
    public static boolean checkSerialNumber(int cameraId, Context context) {
        String key;
        if (cameraId < 0) {
            key = null;
        } else if (cameraId == Camera2Characteristics.getRearCameraId()) {
            key = "com.oplus.engineercamera.first.rear.serial.number.information";
        } else if (cameraId == Camera2Characteristics.getSecondRearCameraId()) {
            key = "com.oplus.engineercamera.second.rear.serial.number.information";
        } else if (cameraId == Camera2Characteristics.getThirdRearCameraId()) {
            key = "com.oplus.engineercamera.third.rear.serial.number.information";
        } else if (cameraId == Camera2Characteristics.getFourthRearCameraId()) {
            key = "com.oplus.engineercamera.fourth.rear.serial.number.information";
        } else if (cameraId == Camera2Characteristics.getFrontCameraId()) {
            key = "com.oplus.engineercamera.first.front.serial.number.information";
        } else if (cameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            key = "com.oplus.engineercamera.second.front.serial.number.information";
        } else {
            key = null;
        }
        if (key == null) {
            Logger.error(TAG, "checkSerialNumber, unknown camera id: " + cameraId);
            return false;
        }
        SharedPreferences prefs = getSerialNumberPrefs(context);
        String stored = prefs.getString(key, "serialNumberNotChecked");
        String current = ExternFunction.getSerialNo();
        boolean same = current != null && current.equals(stored);
        prefs.edit().putString(key, current).apply();
        Logger.info(TAG, "checkSerialNumber, cameraId: " + cameraId + ", stored: " + stored + ", current: " + current + ", same: " + same);
        return same;
    }

    /**
     * The camera's sensor name is readable and the device serial is known; the serial is stored
     * for the camera's position (checkSerialNumber), as a calibration leaves it.
     */
    public static boolean checkSensorNameAndSerial(int cameraId, Context context) {
        byte[] sensorName = Camera2Characteristics.getSensorName(cameraId);
        checkSerialNumber(cameraId, context);
        return sensorName != null && sensorName.length > 0 && ExternFunction.getSerialNo() != null;
    }

    /**
     * The flash calibration bin of the camera is in persist with its size: the wide rear
     * camera's own bin, the rear main one otherwise.
     */
    public static boolean isCameraCalibrationReady(int cameraId) {
        if (cameraId == Camera2Characteristics.getSecondRearCameraId()) {
            return CameraStateVerifier.isRearWideFlashCalibrateSuccess();
        }
        return CameraStateVerifier.isRearMainFlashCalibrateSuccess();
    }

    /**
     * The AE sync bins of the three rear cameras are in persist with their sizes.
     */
    public static boolean areCalibrationFilesReady() {
        return CameraStateVerifier.isAeSyncMasterBinValid() && CameraStateVerifier.isAeSyncWideBinValid()
                && CameraStateVerifier.isAeSyncTeleBinValid();
    }

    /**
     * Checks the total number of sensors: true when the count the config expects
     * (Camera2Characteristics.getPhysicalIdTotalNum) equals the physical cameras found.
     */
    public static boolean isSameCameraType() {
        int expected = Camera2Characteristics.getPhysicalIdTotalNum();
        int found = Camera2Characteristics.getAllPhysicalIdCount();
        Logger.info(TAG, "isSameCameraType, expected: " + expected + ", found: " + found);
        return expected == found;
    }

    /**
     * Puts value as the reply's "RESPONSE" bytes (one byte, 1 or 0) and logs it after logPrefix.
     */
    public static void putBooleanResponse(Bundle reply, boolean value, String logPrefix) {
        reply.putByteArray("RESPONSE", Serializer.serialize(value));
        Logger.log(TAG, logPrefix + value);
    }

    /**
     * The number in a name such as "B78" or "n41" (its digits), or -1 when it has none.
     */
    public static int parseIntFromString(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    /**
     * The whole file as text, or null when it is missing or can't be read.
     */
    public static String readFileToString(String path) {
        byte[] bytes = readFileToBytes(path);
        return bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * True when text is an optional minus sign followed by decimal digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?[0-9]+");
    }

    /**
     * The int of bytes from..to (inclusive, four bytes), least significant byte first.
     */
    public static int bytesToInt(byte[] data, int from, int to) {
        int value = 0;
        for (int i = to; i >= from; i--) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * The float whose IEEE 754 bits are bytesToInt(data, from, to).
     */
    public static float bytesToFloat(byte[] data, int from, int to) {
        return Float.intBitsToFloat(bytesToInt(data, from, to));
    }

    /**
     * Copies src to dst (creating dst's folder) when src exists; an error is logged, not thrown.
     */
    public static void copyFileSafe(String src, String dst) {
        byte[] data = readFileToBytes(src);
        if (data != null) {
            dumpPreview(data, dst);
        }
    }

    /**
     * Copies the files below srcDir to dstDir, keeping the folders.
     */
    public static void copyDirectory(String srcDir, String dstDir) {
        File[] children = new File(srcDir).listFiles();
        if (children == null) {
            Logger.error(TAG, "copyDirectory, no folder: " + srcDir);
            return;
        }
        new File(dstDir).mkdirs();
        for (File child : children) {
            String target = dstDir + "/" + child.getName();
            if (child.isDirectory()) {
                copyDirectory(child.getPath(), target);
            } else {
                copyFileSafe(child.getPath(), target);
            }
        }
    }

    /**
     * Writes an NV21 frame of the given size as a PNG file (through its JPEG form).
     */
    public static void saveYuvAsPng(byte[] nv21, int width, int height, File png) {
        Bitmap bitmap = decodeBitmap(yuvToJpeg(nv21, width, height));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "saveYuvAsPng, write failed, path: " + png, e);
        }
    }

    /**
     * Writes an 8-bit grey image of the given size as a BMP file (256-entry grey palette, rows
     * bottom up, padded to four bytes).
     */
    public static void saveAsBmp(byte[] grey, int width, int height, String path) {
        int rowSize = (width + 3) & ~3;
        int offset = 14 + 40 + 1024;
        ByteBuffer bmp = ByteBuffer.allocate(offset + rowSize * height).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(offset);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 8)
                .putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            bmp.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int row = height - 1; row >= 0; row--) {
            bmp.put(grey, row * width, width);
            bmp.position(bmp.position() + rowSize - width);
        }
        dumpPreview(bmp.array(), path);
    }

    /**
     * A grey bitmap of a 16-bit little-endian raw frame, each value scaled to the frame's largest.
     */
    public static Bitmap rawToBitmap(byte[] raw, int width, int height) {
        int[] values = new int[width * height];
        int max = 1;
        for (int i = 0; i < values.length && 2 * i + 1 < raw.length; i++) {
            values[i] = (raw[2 * i] & 0xFF) | (raw[2 * i + 1] & 0xFF) << 8;
            max = Math.max(max, values[i]);
        }
        for (int i = 0; i < values.length; i++) {
            int grey = values[i] * 255 / max;
            values[i] = 0xFF000000 | grey * 0x010101;
        }
        return Bitmap.createBitmap(values, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The Y plane of a YUV_420_888 image without row padding (width * height bytes), or null when
     * the image has no planes.
     */
    public static byte[] getYuvYDataWithoutPadding(Image image) {
        if (image == null || image.getPlanes().length == 0) {
            return null;
        }
        return Arrays.copyOf(imageToNv21(image), image.getWidth() * image.getHeight());
    }
}
