/*
 * Opens a captured item in the gallery when its thumbnail is clicked. The click is ignored unless
 * the manager reports state 1 and the Uri held in the view's tag is valid. On a locked keyguard it
 * first asks for the keyguard to be dismissed, and ThumbnailDismissCallback opens the gallery once
 * that succeeds.
 */
package com.oplus.engineercamera.manualtest;

import android.net.Uri;
import android.view.View;

import app.camera.EngineerCameraManager;
import app.log.Logger;
import app.util2.CameraUtil;

class ThumbnailClickListener implements View.OnClickListener {
        final CameraBaseActivity activity;
        
        ThumbnailClickListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            EngineerCameraManager engineerCameraManager = this.activity.mEngineerCameraManager;
            if (engineerCameraManager == null || engineerCameraManager.getState() != 1) {
                Logger.error("BaseActivity", "initThumbnailView, status err, so return");
                return;
            }
            // The view's tag is expected to hold a Uri; a tag of any other type makes the cast
            // fail.
            Uri uri = (Uri) view.getTag();
            if (!CameraUtil.isUriValid(uri, this.activity.getContentResolver())) {
                Logger.error("BaseActivity", "initThumbnailView, uri is invalid");
                return;
            }
            Logger.keyInfo("BaseActivity", "initThumbnailView, mThumbnailView click, uri: " + uri.toString());
            // A missing KeyguardManager is treated as unlocked.
            if (this.activity.mKeyguardManager == null || !this.activity.mKeyguardManager.isKeyguardLocked()) {
                this.activity.initIntentGallery(uri);
            } else {
                Logger.debug("BaseActivity", "initThumbnailView, screen locked");
                this.activity.mKeyguardManager.requestDismissKeyguard(this.activity.mActivity, new ThumbnailDismissCallback(this, uri));
            }
        }
    }
