/*
 * Lets the user drag the service's floating window. A touch-down stores the pointer's screen
 * position, and each move shifts the window's layout offset by the pointer's travel since the last
 * event, then reapplies the layout through the window manager.
 */
package com.oplus.engineercamera.autoaging;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FloatingViewDragListener implements View.OnTouchListener {
    private float deltaX;
    private float deltaY;
    private float lastX;
    private float lastY;
    private float rawX;
    private float rawY;
    final CameraBackgroundAgingService service;

    FloatingViewDragListener(CameraBackgroundAgingService cameraBackgroundAgingService) {
        this.service = cameraBackgroundAgingService;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the following move events.
                this.lastX = motionEvent.getRawX();
                this.lastY = motionEvent.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            default:
                return false;
            case MotionEvent.ACTION_MOVE:
                this.rawX = motionEvent.getRawX();
                this.rawY = motionEvent.getRawY();
                // Raw screen coordinates are used because view-relative ones shift along with the
                // window. For example, x going from 100 to 130 moves layoutParams.x by 30,
                // truncated to an int.
                this.deltaX = this.rawX - this.lastX;
                this.deltaY = this.rawY - this.lastY;
                this.service.layoutParams.x = (int) (((float) this.service.layoutParams.x) + this.deltaX);
                this.service.layoutParams.y = (int) (((float) this.service.layoutParams.y) + this.deltaY);
                this.service.windowManager.updateViewLayout(this.service.floatView, this.service.layoutParams);
                // The last position advances on each move, so each delta is measured from the
                // previous event and not from the touch-down.
                this.lastX = this.rawX;
                this.lastY = this.rawY;
                return false;
        }
    }
}
