/*
 * Runs the owner's setup on whatever thread executes it: it builds the auxiliary controller,
 * enables an orientation listener, creates the sound player, and creates and resumes a
 * ThumbnailManager sized from 44 dp with the owner's configHelper as listener.
 */
package app.camera;

import app.thumbnail.ThumbnailManager;
import app.util2.CameraUtil;
import recording.AuxiliaryController;

class InitTask implements Runnable {
    final EngineerCameraManager owner;

    InitTask(EngineerCameraManager cameraController) {
        this.owner = cameraController;
    }

    @Override
    public void run() {
        this.owner.auxController = new AuxiliaryController();
        this.owner.orientationListener = new OrientationListener(this.owner, this.owner.context);
        this.owner.orientationListener.enable();
        this.owner.soundPlayer = new CameraSoundPlayer(this.owner.context);
        this.owner.sensorHelper = new ThumbnailManager(this.owner.context, CameraUtil.dpToPx(this.owner.context, 44));
        this.owner.sensorHelper.setListener(this.owner.configHelper);
        this.owner.sensorHelper.onResume();
    }
}
