/*
 * Keeps the clicked Uri and the listener that asked for the keyguard to be dismissed. On success
 * it opens the gallery through the listener's activity. On error it only logs, so that thumbnail
 * click does nothing further.
 */
package com.oplus.engineercamera.manualtest;

import android.app.KeyguardManager;
import android.net.Uri;

import app.log.Logger;

class ThumbnailDismissCallback extends KeyguardManager.KeyguardDismissCallback {
                final ThumbnailClickListener owner;

        final Uri uri;
        
        ThumbnailDismissCallback(ThumbnailClickListener owner, Uri uri) {
            this.owner = owner;
            this.uri = uri;
        }

        @Override
        public void onDismissError() {
            super.onDismissError();
            Logger.error("BaseActivity", "initThumbnailView, onDismissError");
        }

        @Override
        public void onDismissSucceeded() {
            super.onDismissSucceeded();
            this.owner.activity.initIntentGallery(this.uri);
            Logger.debug("BaseActivity", "initThumbnailView, onDismissSucceeded");
        }
    }
