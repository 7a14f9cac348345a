/*
 * Takes each finished image from the reader and either hands it to the manager's state listener or
 * turns it into a saved JPEG file. Without a state listener, the bytes of plane 0 are copied out.
 * Pictures from a front camera are then rotated and mirrored with their EXIF data carried over. A
 * save request built from the manager's photoFile then goes to the aux controller. Both the
 * listener path and the save path end with state set to 1 and an onCaptureDone event. The early
 * returns for a null or broken image leave state unchanged.
 */
package app.camera;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import java.nio.ByteBuffer;

import app.exif.ExifData;
import app.exif.ExifTag;
import app.log.Logger;
import app.storage.ImageSaveRequest;
import app.util2.CameraUtil;

class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    final EngineerCameraManager manager;

    ImageAvailableListener(EngineerCameraManager engineerCameraManager) {
        this.manager = engineerCameraManager;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public void onImageAvailable(ImageReader imageReader) {
        int orientationToExif;
        Logger.d("EngineerCameraManager", "onImageAvailable");
        // acquireNextImage returns null when no image is queued; there is then nothing to close.
        Image acquireNextImage = imageReader.acquireNextImage();
        if (acquireNextImage == null) {
            Logger.e("EngineerCameraManager", "onImageAvailable, image is null, so return");
            return;
        }
        // A missing plane or buffer closes the image, which frees the reader's slot, and returns
        // without resetting state.
        if (acquireNextImage.getPlanes()[0] == null || acquireNextImage.getPlanes()[0].getBuffer() == null) {
            acquireNextImage.close();
            Logger.e("EngineerCameraManager", "onImageAvailable, image is error, so return");
            return;
        }
        int width = acquireNextImage.getWidth();
        int height = acquireNextImage.getHeight();
        Logger.d("EngineerCameraManager", "onImageAvailable, image size: " + width + ", " + height);
        // The listener receives the image while it is still open, and the image is closed as soon
        // as the callback returns. The listener must therefore copy out any data it needs before
        // returning.
        if (this.manager.stateListener != null) {
            this.manager.stateListener.onCaptureAvailable(this.manager.cameraId, acquireNextImage, width, height, this.manager.imageFormat);
            this.manager.state = 1;
            if (this.manager.cameraEventListener != null) {
                this.manager.cameraEventListener.onCaptureDone(this.manager.cameraId, this.manager.previewRequestBuilder);
            }
            acquireNextImage.close();
            Logger.i("EngineerCameraManager", "onImageAvailable, the image is handled, so return");
            return;
        }
        // The bytes are copied out so that the image can be closed before the slower decode and
        // save work.
        ByteBuffer buffer = acquireNextImage.getPlanes()[0].getBuffer();
        byte[] bArr = new byte[buffer.remaining()];
        buffer.get(bArr);
        acquireNextImage.close();
        // An empty buffer gives a zero-length array. State is reset to 1, but no done event is
        // sent.
        if (bArr == null || bArr.length == 0) {
            Logger.e("EngineerCameraManager", "onImageAvailable, bytes is null or length is 0, so return");
            this.manager.state = 1;
            return;
        }
        try {
            // Front cameras: rotate and mirror the picture, then copy the original EXIF data back in
            if (Camera2Characteristics.getFrontCameraId() == Integer.parseInt(this.manager.cameraId) || Camera2Characteristics.getSecondFrontCameraId() == Integer.parseInt(this.manager.cameraId) || Integer.parseInt(this.manager.cameraId) == Camera2Characteristics.getDualFrontCameraId()) {
                ExifData readExif = CameraUtil.readExif(bArr);
                Bitmap decodeBitmap = CameraUtil.decodeBitmap(bArr);
                int i = 0;
                ExifTag tag = readExif.getTag(ExifData.ORIENTATION);
                // A rotation is applied only when the EXIF orientation tag holds 1, 3, 6 or 8. For
                // example, a device orientation of 90 gives a rotation of 180. Any other value
                // leaves the rotation at 0, so the bitmap is only mirrored.
                if (tag != null && ((orientationToExif = tag.getIntValue(1)) == 1 || orientationToExif == 3 || orientationToExif == 6 || orientationToExif == 8)) {
                    i = this.manager.deviceOrientation + 90;
                }
                // The bitmap is re-encoded to JPEG, which carries no EXIF data, so the EXIF read
                // from the original bytes is added back.
                bArr = CameraUtil.addExifTags(CameraUtil.bitmapToJpegBytes(CameraUtil.rotateAndMirrorBitmap(decodeBitmap, i, true)), readExif);
            }
        } catch (Exception e) {
            // Any failure here, including a cameraId that does not parse as an integer, keeps the
            // unrotated bytes, and saving still goes ahead.
            Logger.e("EngineerCameraManager", "onImageAvailable, camera id is fault");
        } finally {
            acquireNextImage.close();
        }
        // Both the content values and the save request use the manager's photoFile, so photoFile
        // must be set before a capture arrives.
        ContentValues buildImageContentValues = CameraUtil.buildImageContentValues(this.manager.photoFile.getAbsolutePath(), width, height, this.manager.jpegOrientation);
        ImageSaveRequest imageSaveRequest = new ImageSaveRequest(bArr, CameraConstants.dcimCameraPath, this.manager.photoFile.getName(), this.manager.sensorHelper, buildImageContentValues, this.manager.contentResolver);
        // With no aux controller the save request is built but never handed off, and the done
        // event below is still sent.
        if (this.manager.auxController != null) {
            this.manager.auxController.save(imageSaveRequest);
        }
        this.manager.state = 1;
        if (this.manager.cameraEventListener != null) {
            this.manager.cameraEventListener.onCaptureDone(this.manager.cameraId, this.manager.previewRequestBuilder);
        }
        Logger.d("EngineerCameraManager", "onImageAvailable, end");
    }
}
