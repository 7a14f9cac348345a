/*
 * Opens the owner's current camera as soon as the preview TextureView's surface becomes available;
 * size changes and frame updates are ignored.
 */
package app.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import app.log.Logger;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    final EngineerCameraManager owner;

    PreviewSurfaceListener(EngineerCameraManager cameraController) {
        this.owner = cameraController;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger.debug("EngineerCameraManager", "onSurfaceTextureAvailable, mCameraId: " + this.owner.cameraId);
        this.owner.openCamera(this.owner.cameraId);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true tells TextureView to release the SurfaceTexture itself, so nothing here
        // has to release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
