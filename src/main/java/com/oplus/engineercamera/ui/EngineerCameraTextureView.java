/*
 * Measures a camera preview TextureView to exact pixel sizes taken from the screen, chosen by
 * previewType and the folding state, and positions it with setX or setY while measuring. Type 2
 * gives a 4:3 frame, type 3 fills the screen, and any other type gives a 16:9 frame. The setters
 * only store values, so a new type takes effect at the next measure.
 */
package com.oplus.engineercamera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.oplus.engineercamera.R;

import app.util2.CameraUtil;

public class EngineerCameraTextureView extends TextureView {

    private int previewType = 1;
    private int foldingType = 0;

    public EngineerCameraTextureView(Context context) {
        super(context);
    }

    public EngineerCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = CameraUtil.getScreenWidth(getContext());
        int screenHeight = CameraUtil.getScreenHeight(getContext());
        int width = screenWidth;
        int height = screenHeight;
        int foldingMode = CameraUtil.getFoldingMode(getContext());
        // The height-based fit applies only when the folding mode is 1 and foldingType is not 2.
        // For example, a 2200x1800 screen gives a width of 1800/1.7777778 = 1012 and an offset of
        // (2200-1012)/2 = 594.
        if ((1 == foldingMode) && (2 != foldingType)) {
            // Fit the preview to the screen height and center it horizontally.
            int previewWidth = (int) (screenHeight / 1.7777778f);
            setX((screenWidth - previewWidth) / 2.0f);
            if (2 == previewType) {
                Resources resources = getResources();
                int navigationBarHeight = resources.getDimensionPixelSize(
                        resources.getIdentifier("navigation_bar_height", "dimen", "android"));
                int statusBarHeight = resources.getDimensionPixelSize(
                        resources.getIdentifier("status_bar_height", "dimen", "android"));
                // The 4:3 frame subtracts the bar heights, read from the platform's own dimen
                // resources, before the width is derived from the height.
                height = screenHeight - navigationBarHeight - statusBarHeight;
                width = (int) (height / 1.3333334f);
                setX((screenWidth - width) / 2.0f);
            } else if (3 == previewType) {
                setX(0.0f);
            } else {
                width = previewWidth;
            }
        } else {
            // Fit the preview to the screen width.
            int previewHeight = (int) (1.7777778f * screenWidth);
            if (2 == previewType) {
                // Example: a 1080-pixel-wide screen gives 1440 for 4:3 here and 1920 for 16:9
                // below, while type 3 keeps the full screen height.
                height = (int) (screenWidth * 1.3333334f);
                setY(getResources().getDimensionPixelSize(R.dimen.preview_4_3_margin_top));
            } else if (3 != previewType) {
                height = previewHeight;
            }
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    public void setFoldingType(int type) {
        foldingType = type;
    }

    /**
     * set preview type.
     * @param type preview type.
     */
    public void setPreviewType(int type) {
        previewType = type;
    }
}
