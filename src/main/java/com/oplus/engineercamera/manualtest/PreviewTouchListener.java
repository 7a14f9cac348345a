/*
 * Handles touches on the camera preview. ACTION_DOWN is consumed, returning true, only when its
 * raw Y falls inside a vertical band, which keeps the gesture's later events coming to this
 * listener. On ACTION_UP, if the manager is in state 1 and a focus view exists, it moves the focus
 * ring to the tap and sends a metering area to trigger autofocus. It then animates the ring and
 * schedules it to hide. Every other case returns false.
 */
package com.oplus.engineercamera.manualtest;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.view.MotionEvent;
import android.view.View;

import com.oplus.engineercamera.R;

import app.camera.EngineerCameraManager;
import app.util2.CameraUtil;

class PreviewTouchListener implements View.OnTouchListener {
        final CameraBaseActivity activity;
        
        PreviewTouchListener(CameraBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            EngineerCameraManager engineerCameraManager = this.activity.mEngineerCameraManager;
            // This branch runs when the camera is not ready. Only ACTION_DOWN gets the band check,
            // and ACTION_UP falls through to return false.
            if (engineerCameraManager == null || engineerCameraManager.getState() != 1 || this.activity.mFocusView == null) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    int eventY = (int) motionEvent.getRawY();
                    int mFocusViewSize = CameraUtil.dpToPx(this.activity, 67);
                    int previewFrameMarginTop = this.activity.getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
                    int mFocusViewCenter = mFocusViewSize / 2;
                    // The band runs from half the 67 dp ring plus the 4:3 top margin down to the
                    // screen height minus 122 dp minus half the ring. At 3 px per dp, a 200 px
                    // margin and a 2400 px screen, the ring is 201 px with a center offset of 100.
                    // The band is then 300 to 1934 px, both ends included.
                    if (eventY < mFocusViewCenter + previewFrameMarginTop || eventY > (CameraUtil.getScreenHeight(this.activity) - CameraUtil.dpToPx(this.activity, 122)) - mFocusViewCenter) {
                        return false;
                    }
                    return true;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                int previewLeftMargin = this.activity.mTextureView.getLeft();
                int previewTopMargin = this.activity.mTextureView.getTop();
                // Adding the texture view's left and top turns view-local coordinates into parent
                // coordinates, the same space the bounds below and setX/setY use.
                int eventX = ((int) motionEvent.getX()) + previewLeftMargin;
                int eventY2 = ((int) motionEvent.getY()) + previewTopMargin;
                int mFocusViewSize2 = CameraUtil.dpToPx(this.activity, 67);
                int mFocusViewCenter2 = mFocusViewSize2 / 2;
                // The strict comparisons keep the whole ring inside the preview. Taps closer to an
                // edge than half the ring are rejected.
                if (eventX <= previewLeftMargin + mFocusViewCenter2 || eventX >= previewLeftMargin + this.activity.mTextureView.getWidth() - mFocusViewCenter2 || eventY2 <= previewTopMargin + mFocusViewCenter2 || eventY2 >= previewTopMargin + this.activity.mTextureView.getHeight() - mFocusViewCenter2) {
                    return false;
                }
                if (this.activity.mFocusView.getVisibility() != View.VISIBLE) {
                    this.activity.mFocusView.setVisibility(View.VISIBLE);
                }
                this.activity.mFocusView.bringToFront();
                // Offsetting by half the ring puts its center on the tap point.
                this.activity.mFocusView.setX(eventX - mFocusViewCenter2);
                this.activity.mFocusView.setY(eventY2 - mFocusViewCenter2);
                Rect mFocusViewRect = new Rect(0, 0, mFocusViewSize2, mFocusViewSize2);
                this.activity.mFocusView.showFocusRect(mFocusViewRect);
                // 150x150 metering area around the touch point
                MeteringRectangle rect = new MeteringRectangle(Math.max(eventX - 75, 0), Math.max(eventY2 - 75, 0), 150, 150, 999);
                engineerCameraManager.setAfRegionAndTriggerAf(new MeteringRectangle[]{rect});
                CameraUtil.animateScale(this.activity.mFocusView, 500, new float[]{1.5f, 0.9f, 1.0f});
                // Removing pending messages first means only the latest tap's 3 s timer can hide
                // the ring.
                this.activity.mHandler.removeMessages(1);
                this.activity.mHandler.sendEmptyMessageDelayed(1, 3000);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                int eventY3 = (int) motionEvent.getRawY();
                int mFocusViewSize3 = CameraUtil.dpToPx(this.activity, 67);
                int previewFrameMarginTop2 = this.activity.getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top);
                int mFocusViewCenter3 = mFocusViewSize3 / 2;
                if (eventY3 < mFocusViewCenter3 + previewFrameMarginTop2 || eventY3 > (CameraUtil.getScreenHeight(this.activity) - CameraUtil.dpToPx(this.activity, 122)) - mFocusViewCenter3) {
                    return false;
                }
                return true;
            }
            // Other actions, such as moves and cancels, are not consumed.
            return false;
        }
    }
