/*
 * Radio-group listener that switches the camera under test. It closes the current camera and sets
 * mCameraType, the operation mode and which preview surfaces are visible. It then picks the camera
 * id, rebuilds state and image readers, and opens the camera again.
 */
package com.oplus.engineercamera.tripletest;

import android.view.View;
import android.widget.RadioGroup;

import com.oplus.engineercamera.R;

import app.camera.Camera2Characteristics;

import app.config.CameraConfig;

class CameraTripleVerification$5 implements RadioGroup.OnCheckedChangeListener {
    final CameraTripleVerification tripleVerification;

    CameraTripleVerification$5(final CameraTripleVerification tripleVerification) {
        this.tripleVerification = tripleVerification;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Because the camera is closed first, a checked id that matches none of the three buttons
        // still reopens the camera with the previous type.
        this.tripleVerification.mEngineerCameraManager.closeCamera();
        if (R.id.open_camera_mw == i) {
            this.tripleVerification.mCameraType = 8;
            this.tripleVerification.mEngineerCameraManager.setOperationMode(32804);
            this.tripleVerification.mMainGlSurfaceView.setVisibility(View.VISIBLE);
            this.tripleVerification.mSubGlSurfaceView.setVisibility(View.VISIBLE);
            this.tripleVerification.mWideDistortionGlSurfaceView.setVisibility(View.GONE);
        } else if (R.id.open_camera_mt == i) {
            this.tripleVerification.mCameraType = 11;
            this.tripleVerification.mEngineerCameraManager.setOperationMode(32804);
            this.tripleVerification.mMainGlSurfaceView.setVisibility(View.VISIBLE);
            this.tripleVerification.mSubGlSurfaceView.setVisibility(View.VISIBLE);
            this.tripleVerification.mWideDistortionGlSurfaceView.setVisibility(View.GONE);
        } else if (R.id.open_camera_wdistortion == i) {
            // The type 2 choice uses a different operation mode and shows only the distortion
            // surface, hiding the two surfaces used by types 8 and 11.
            this.tripleVerification.mCameraType = 2;
            this.tripleVerification.mEngineerCameraManager.setOperationMode(36913);
            this.tripleVerification.mMainGlSurfaceView.setVisibility(View.GONE);
            this.tripleVerification.mSubGlSurfaceView.setVisibility(View.GONE);
            this.tripleVerification.mWideDistortionGlSurfaceView.setVisibility(View.VISIBLE);
        }
        // With physical-id support enabled, types 8 and 11 open the camera found for type 12.
        // Otherwise, and always for type 2, the id is looked up by the selected type.
        if (!CameraConfig.getBoolean("com.oplus.engineercamera.configure.dual.physicalid.support") || 2 == this.tripleVerification.mCameraType) {
            this.tripleVerification.mCameraId = Camera2Characteristics.findCameraIdByType(this.tripleVerification.mCameraType);
        } else {
            this.tripleVerification.mCameraId = Camera2Characteristics.findCameraIdByType(12);
        }
        this.tripleVerification.updateState();
        // Readers are rebuilt before opening; onBeforeOpenCamera rebuilds them again if the
        // second-supply sensor name matches.
        this.tripleVerification.initImageReader();
        this.tripleVerification.mEngineerCameraManager.openCamera(String.valueOf(this.tripleVerification.mCameraId));
    }

}
