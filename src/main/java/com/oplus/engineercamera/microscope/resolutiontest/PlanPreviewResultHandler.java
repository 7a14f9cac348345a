/*
 * Delivers verify results to the plan preview activity on the main looper, holding the activity
 * through a weak reference so a queued message does not keep it alive.
 */
package com.oplus.engineercamera.microscope.resolutiontest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class PlanPreviewResultHandler extends Handler {
    private final WeakReference previewRef;

    PlanPreviewResultHandler(CameraMicroscopeTestPlanPreview preview) {
        super(Looper.getMainLooper());
        this.previewRef = new WeakReference(preview);
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        super.handleMessage(message);
        CameraMicroscopeTestPlanPreview preview = (CameraMicroscopeTestPlanPreview) this.previewRef.get();
        // Every message calls showResult whatever its what value, unless the activity has been
        // collected or destroyed, in which case it is dropped.
        if (preview == null || preview.isDestroyed()) {
            return;
        }
        preview.showResult(message.arg1, (int[]) message.obj);
    }
}
