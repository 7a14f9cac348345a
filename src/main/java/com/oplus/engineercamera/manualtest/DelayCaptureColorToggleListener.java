/*
 * Click handler for the delay-capture button that flips its text color. White becomes yellow, and
 * any other color, including yellow, becomes white. The text color is the only state this toggle
 * keeps.
 */
package com.oplus.engineercamera.manualtest;

import android.view.View;
import android.widget.TextView;

/**
 * 在预览状态下，单击延时时设置黄/白。
 */
class DelayCaptureColorToggleListener implements View.OnClickListener {
    final PreviewUiUpdater updater;

    DelayCaptureColorToggleListener(PreviewUiUpdater previewUiUpdater) {
        this.updater = previewUiUpdater;
    }

    @Override
    public void onClick(View v) {
        // Reads and writes the same activity field through the updater's listener chain, so its
        // color is the one PreviewUiUpdater reset to white.
        int currentTextColor = this.updater.listener.activity.mDelayCaptureButton.getCurrentTextColor();
        TextView delayCaptureButton = this.updater.listener.activity.mDelayCaptureButton;
        if (currentTextColor == CameraBaseActivity.DESELECT_COLOR) {
            delayCaptureButton.setTextColor(CameraBaseActivity.SELECT_COLOR);
        } else {
            delayCaptureButton.setTextColor(CameraBaseActivity.DESELECT_COLOR);
        }
    }
}
