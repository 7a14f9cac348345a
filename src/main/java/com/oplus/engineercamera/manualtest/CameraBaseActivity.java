/*
 * Shared base screen for engineering camera tests. onCreate lets a subclass read its intent,
 * builds the preview view, creates an EngineerCameraManager bound to that view and the two
 * callbacks, then wires the buttons, all created disabled. The manager is paused and resumed with
 * the activity and released on destroy. Before each resume it receives the current mCameraId and
 * mCameraMode. The state listener re-enables the buttons once preview is done. Subclasses supply
 * the shutter action and icon, and may override parseIntent and switchCamera. When a switch
 * changes the preview size type, updateTextureView swaps in a new preview view.
 */
package com.oplus.engineercamera.manualtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.engineercamera.R;
import com.oplus.engineercamera.thumbnail.ThumbnailView;
import com.oplus.engineercamera.ui.EngineerCameraTextureView;
import com.oplus.engineercamera.ui.FocusView;

import app.camera.BreathLampController;
import app.camera.Camera2Characteristics;
import app.camera.CaptureCallback;
import app.camera.EngineerCameraManager;
import app.config.CameraConfig;
import app.thumbnail.ThumbnailListener;
import app.util2.CameraUtil;
import app.log.Logger;

/**
 * 相机基础界面，实现ThumbnailListener接口，用于监听缩略图更新。
 **/
public abstract class CameraBaseActivity extends Activity implements ThumbnailListener {
    private static final String TAG = "BaseActivity";
    protected static final int DESELECT_COLOR = Color.WHITE;
    protected static final int SELECT_COLOR = Color.YELLOW;
    protected static final int MODE_PORTRAIT = 3;

    private static final int MSG_FOCUS_VIEW_HIDE = 1;
    private static final int FOCUS_VIEW_HIDE_DELAY = 3000;
    private static final int FOCUS_VIEW_ANIMATION_TIME = 500;
    protected static final int FOCUS_VIEW_WIDTH = 67;

    private static final String MEDIA_GALLERY_URI = "content://media/external/images/media/1";
    private static final String GALLERY_PACKAGE_NAME = "com.oneplus.gallery";
    private static final String FILMSTRIP_SERVICE_ACTIVITY_NAME = "com.oneplus.gallery.FilmstripServiceActivity";
    private static final String EXTRA_GALLERY_START_PAGE = "OPGalleryActivity.StartPage";
    private static final String EXTRA_GALLERY_START_PAGE_FILMSTRIP = "FILMSTRIP";
    private static final String EXTRA_GALLERY_START_MEDIA_ID = "StartMediaId";
    private static final String MEDIA_ID = "MediaStore/";

    public EngineerCameraManager mEngineerCameraManager = null;  // 相机流程管理
    public BreathLampController mBreathLampController = null;  // 呼吸灯控制器

    /**
     * Passed to the manager on every onResume; initSwitchButton only shows the switch button for
     * values 1 and 2.
     */
    public int mCameraMode = 1;  // 当前相机模式
    public int mCameraId = Camera2Characteristics.getCameraIdAt(0);  // 获取相机标识
    /**
     * Written as a side effect of getPreviewSizeType; it keeps -1 until that first runs, which
     * onCreate does through initTextureView.
     */
    protected int mCameraType = -1;

    protected TextureView mTextureView = null;

    protected Button mShutterButton = null;  // 快门控制
    protected Button mFlashButton = null;  // 闪光灯控制
    protected TextView mDelayCaptureButton = null;  // 延时拍摄
    protected TextView mDelayCaptureReminder = null;  // 延迟倒计时提醒控件
    protected Button mSwitchButton = null;  // 切换相机

    /**
     * 相机名称显示
     **/
    protected TextView mCameraNameTextView = null;  // 相机名称
    KeyguardManager mKeyguardManager = null;

    /**
     * 缩略图显示
     **/
    private ThumbnailView mThumbnailView = null;
    FocusView mFocusView = null;  // 控制相机对焦焦点显示
    /**
     * Preview size types as returned by getPreviewSizeType (1 or 2). initTextureView records the
     * type of the view it builds in mLastSizeType.
     */
    private int mCurrentSizeType = 2;
    private int mLastSizeType = 2;
    private FrameLayout mPreviewLayout = null;

    Activity mActivity = null;  // 该类系Activity子类

    Handler mHandler = new FocusHideHandler(this);  // 关闭相机预览对焦焦点的handler

    /**
     * Both callbacks are created with the instance and handed to the manager in onCreate, so they
     * exist before any camera event can arrive.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CaptureSequenceCallback(this);  // 相机回调函数
    private CaptureCallback mOnCameraStateListener = new BaseCameraStateListener(this);  // 相机状态监听实例


    private void initCameraNameTextView() {
        this.mCameraNameTextView = findViewById(R.id.camera_name_id);
        String cameraName = Camera2Characteristics.getCameraTypeName(this.mCameraId);  // 获取String类型的相机名
        // TextUtils.isEmpty treats null and "" alike, so an unknown camera leaves the label blank
        // rather than showing "null".
        this.mCameraNameTextView.setText(TextUtils.isEmpty(cameraName) ? "" : cameraName);
        // 获取相机名称并输出到屏幕中
    }

    private void initDelayCaptureView() {
        this.mDelayCaptureButton = findViewById(R.id.delay_button_id);
        this.mDelayCaptureReminder = findViewById(R.id.reminder);
    }

    private void initFlashButton() {
        this.mFlashButton = findViewById(R.id.flash_button_id);  // 获取闪光灯

        this.mFlashButton.setEnabled(false);  // 闪光灯初始不启用
        this.mFlashButton.setOnClickListener(new FlashClickListener(this));  // 闪光灯点击监听
    }

    private void initFocusView() {
        this.mFocusView = findViewById(R.id.focus_view);
    }

    private void initShutterButton() {
        this.mShutterButton = findViewById(R.id.shutter_button_id);
        this.mShutterButton.setEnabled(false);  // 快门初始不启用
        updateShutterButtonIcon(this.mShutterButton);
        this.mShutterButton.setOnClickListener(new ShutterClickListener(this));
    }

    private void initSwitchButton() {
        this.mSwitchButton = findViewById(R.id.switch_button_id);
        // The switch button is offered only in modes 1 and 2; in any other mode, such as
        // MODE_PORTRAIT (3), it is removed from the layout with GONE.
        if (1 == this.mCameraMode
                || 2 == this.mCameraMode) {
            this.mSwitchButton.setVisibility(View.VISIBLE);
        } else {
            this.mSwitchButton.setVisibility(View.GONE);
        }
        this.mSwitchButton.setEnabled(false);  // 初始切换镜头不启用
        this.mSwitchButton.setOnClickListener(new SwitchClickListener(this));
    }

    private void initTextureView() {
        // A new view is created on every call, so updateTextureView can drop the old one and call
        // this again to rebuild the preview.
        this.mTextureView = new EngineerCameraTextureView(this);
        this.mTextureView.setOnTouchListener(new PreviewTouchListener(this));
        this.mPreviewLayout = findViewById(R.id.preview_layout_id);  // 获取预览布局
        // The view's preview type is recorded as the last one built, which updateTextureView later
        // compares against the new camera's type.
        this.mLastSizeType = getPreviewSizeType(this.mCameraId);
        ((EngineerCameraTextureView) this.mTextureView).setPreviewType(this.mLastSizeType);
        ((EngineerCameraTextureView) this.mTextureView).setFoldingType(CameraUtil.getFoldingType());
        this.mPreviewLayout.addView(this.mTextureView); // 将new的预览控件加入到预览布局中
    }

    private void initThumbnailView() {
        this.mThumbnailView = findViewById(R.id.thumbnail_view_id);  // 获取缩略图控件
        this.mThumbnailView.setEnabled(false);  // 初始不启用缩略图按键
        this.mThumbnailView.setOnClickListener(new ThumbnailClickListener(this));  // 缩略图点击监听
    }

    /**
     * Picks a message by checking mCameraId against the front, rear, second front and second rear
     * ids in that order. The first match wins, and any other id falls back to the generic title
     * string.
     */
    final void showCameraOpenFailedDialog() {
        Logger.debug("BaseActivity", "showCameraOpenFailedDialog");
        int messageId;
        // 根据相机id选择提示信息
        if (this.mCameraId == Camera2Characteristics.getFrontCameraId()) {
            messageId = R.string.camera_fail_front_camera_open;  // 前置相机开启失败
        } else if (this.mCameraId == Camera2Characteristics.getRearCameraId()) {
            messageId = R.string.camera_fail_back_camera_open;  // 后置相机开启失败
        } else if (this.mCameraId == Camera2Characteristics.getSecondFrontCameraId()) {
            messageId = R.string.camera_fail_second_front_camera_open;  // 第二前置相机开启失败
        } else if (this.mCameraId == Camera2Characteristics.getSecondRearCameraId()) {
            messageId = R.string.camera_fail_second_back_camera_open;  // 第二后置相机开启失败
        } else {
            messageId = R.string.camera_fail_camera_open_title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);

        builder.setTitle(R.string.camera_fail_camera_open_title);  // 设置标题
        builder.setMessage(messageId);  // 设置消息
        builder.setPositiveButton(R.string.camera_action_exit, new CameraFailExitListener(this));  // 设置退出按键

        AlertDialog dialog = builder.create();  // 创建相机打开失败时使用的对话框
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
        // FLAG_SHOW_WHEN_LOCKED is added only when a secure keyguard is actually locked, so the
        // exit dialog can appear over the lock screen; in every other case the window is left as
        // built.
        if (keyguardManager != null && keyguardManager.isKeyguardSecure() && keyguardManager.isKeyguardLocked()) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }
        dialog.show();
    }

    /**
     * Each view is null-checked because this may run before the init methods in onCreate have
     * assigned them.
     */
    protected void disableButton() {
        Logger.debug("BaseActivity", "disableButton");
        if (this.mShutterButton != null) {
            this.mShutterButton.setEnabled(false);
        }
        if (this.mFlashButton != null) {
            this.mFlashButton.setEnabled(false);
        }
        if (this.mThumbnailView != null) {
            this.mThumbnailView.setEnabled(false);
        }
        if (this.mSwitchButton != null) {
            this.mSwitchButton.setEnabled(false);
        }
    }

    /**
     * Called from the preview-done runnables. It enables the same four controls that disableButton
     * turns off and that the init methods create disabled.
     */
    public void enableButton() {
        Logger.debug("BaseActivity", "enableButton");
        if (this.mShutterButton != null) {
            this.mShutterButton.setEnabled(true);
        }
        if (this.mFlashButton != null) {
            this.mFlashButton.setEnabled(true);
        }
        if (this.mThumbnailView != null) {
            this.mThumbnailView.setEnabled(true);
        }
        if (this.mSwitchButton != null) {
            this.mSwitchButton.setEnabled(true);
        }
    }

    /**
     * Returns 1 only when the supervideo config flag is on and the camera's type is 2; otherwise
     * it returns 2. For example, with the flag on, a type-2 camera gives 1 and a type-0 camera
     * gives 2. It also stores the looked-up type in mCameraType.
     */
    protected int getPreviewSizeType(int cameraId) {
        this.mCameraType = Camera2Characteristics.getCameraTypeById(Integer.toString(cameraId));
        if (CameraConfig.getBoolean("com.oplus.engineercamera.configure.supervideo.support")
                && this.mCameraType == 2) {
            return 1;
        }
        return 2;
    }

    protected abstract void onShutterClick(View view);

    @Override
    public void onUpdate(Uri uri, Bitmap bitmap) {
        // The Uri is kept as the thumbnail's tag so the view carries the identity of the image it
        // shows; nothing happens if the thumbnail view is not yet set.
        Logger.debug("BaseActivity", "onUpdate, Uri: " + uri + ", bitmap: " + bitmap);
        if (this.mThumbnailView != null) {
            this.mThumbnailView.setTag(uri);
            this.mThumbnailView.setBitmap(bitmap);
        }
    }

    protected abstract void updateShutterButtonIcon(Button button);

    /**
     * Only makes the thumbnail and switch buttons visible again; the flash button that hideButton
     * also hides is not restored here.
     */
    protected void showButton() {
        Logger.debug("BaseActivity", "showButton");
        if (this.mThumbnailView != null && this.mThumbnailView.getVisibility() != View.VISIBLE) {
            this.mThumbnailView.setVisibility(View.VISIBLE);
        }
        if (this.mSwitchButton != null && this.mSwitchButton.getVisibility() != View.VISIBLE) {
            this.mSwitchButton.setVisibility(View.VISIBLE);
        }
    }

    protected void hideButton() {
        Logger.debug("BaseActivity", "hideButton");
        if (this.mThumbnailView != null && View.GONE != this.mThumbnailView.getVisibility()) {
            this.mThumbnailView.setVisibility(View.GONE);
        }
        if (this.mSwitchButton != null && View.GONE != this.mSwitchButton.getVisibility()) {
            this.mSwitchButton.setVisibility(View.GONE);
        }
        if (this.mFlashButton != null && View.GONE != this.mFlashButton.getVisibility()) {
            this.mFlashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tries up to four ways to open an image viewer, each tried only if the one before threw. The
     * first is the review action on the given Uri. The second launches an explicit filmstrip
     * activity of a fixed gallery package, opened on the first row of the external images table.
     * The third is the camera REVIEW action, and the last is ACTION_VIEW. If all fail, the error
     * is only logged.
     */
    protected void initIntentGallery(Uri thumbnailUri) {
        Logger.verbose("BaseActivity", "initIntentGallery");
        try {
            startActivity(new Intent("oplus.gallery.action.review", thumbnailUri));
            Logger.verbose("BaseActivity", "initIntentGallery, use default gallery");
        } catch (Exception e) {
            Logger.error("BaseActivity", "initIntentGallery, default gallery ActivityNotFound action: oplus.gallery.action.review");
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(Uri.parse(MEDIA_GALLERY_URI), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The extra is built from the row's _id column with a MediaStore/ prefix;
                    // getColumnIndexOrThrow throws if the column is missing, which moves on to the
                    // next fallback.
                    String mediaId = "MediaStore/" + cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    Intent oplusGalleryIntent = new Intent("com.oneplus.gallery.intent.action.LAUNCH_GALLERY");
                    oplusGalleryIntent.setClassName(GALLERY_PACKAGE_NAME, FILMSTRIP_SERVICE_ACTIVITY_NAME);
                    oplusGalleryIntent.putExtra(EXTRA_GALLERY_START_PAGE, EXTRA_GALLERY_START_PAGE_FILMSTRIP);
                    oplusGalleryIntent.putExtra(EXTRA_GALLERY_START_MEDIA_ID, mediaId);
                    startActivity(oplusGalleryIntent);
                    cursor.close();
                    Logger.verbose("BaseActivity", "initIntentGallery, use oplus gallery");
                }
            } catch (Exception oplusException) {
                Logger.error("BaseActivity", "initIntentGallery, oplus gallery ActivityNotFound, action: com.oneplus.gallery.intent.action.LAUNCH_GALLERY");
                try {
                    startActivity(new Intent("com.android.camera.action.REVIEW", thumbnailUri));
                    Logger.verbose("BaseActivity", "initIntentGallery, use google gallery");
                } catch (Exception googleException) {
                    Logger.error("BaseActivity", "initIntentGallery, Android gallery ActivityNotFound, action: com.android.camera.action.REVIEW");
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", thumbnailUri));
                        Logger.verbose("BaseActivity", "initIntentGallery, use default action view");
                    } catch (Exception viewException) {
                        Logger.error("BaseActivity", "initIntentGallery, ActivityNotFound, action: android.intent.action.VIEW");
                        viewException.printStackTrace();
                    }
                }
            } finally {
                // Runs whether or not the explicit launch threw, so the cursor is released on
                // every path through this step.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = this;
        setContentView(R.layout.camera_base_layout);
        // Runs before any view or manager is built, so a subclass can set mCameraId and
        // mCameraMode first; the preview type and switch button visibility both read them.
        parseIntent(getIntent());
        initTextureView();
        this.mKeyguardManager = (KeyguardManager) getSystemService("keyguard");
        // The preview view must already exist here because the manager is constructed with it;
        // this activity is also passed as the ThumbnailListener.
        this.mEngineerCameraManager = new EngineerCameraManager(this, this.mTextureView, this, this.mCaptureCallback);
        this.mEngineerCameraManager.setCameraEventListener(this.mOnCameraStateListener);
        // initShutterButton calls the abstract updateShutterButtonIcon, so subclasses must be
        // ready for that call during onCreate.
        initShutterButton();
        initFlashButton();
        initSwitchButton();
        initThumbnailView();
        initFocusView();
        initDelayCaptureView();
        initCameraNameTextView();
    }

    @Override
    protected void onDestroy() {
        Logger.debug("BaseActivity", "onDestroy");
        // After release the manager is set to null, so later onPause or onResume calls skip it
        // through their null checks.
        if (this.mEngineerCameraManager != null) {
            this.mEngineerCameraManager.release();
            this.mEngineerCameraManager = null;
        }
        this.mTextureView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.debug("BaseActivity", "onPause");
        if (this.mEngineerCameraManager != null) {
            this.mEngineerCameraManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("BaseActivity", "onResume, mEngineerCameraManager: " + this.mEngineerCameraManager + ", mCameraId: "
                + this.mCameraId + ", mCameraMode: " + this.mCameraMode);

        if (this.mEngineerCameraManager != null) {
            // The id and mode are pushed again before each resume, so a camera or mode change made
            // while the activity was paused applies when the camera reopens.
            this.mEngineerCameraManager.setCameraId(Integer.toString(this.mCameraId));
            this.mEngineerCameraManager.setCameraMode(this.mCameraMode);
            this.mEngineerCameraManager.resume();
        }

        super.onResume();
    }

    /**
     * Same blank-on-null-or-empty rule as initCameraNameTextView, skipped while the label is
     * unset.
     */
    public void updateCameraName() {
        if (this.mCameraNameTextView != null) {
            String cameraName = Camera2Characteristics.getCameraTypeName(this.mCameraId);
            this.mCameraNameTextView.setText(TextUtils.isEmpty(cameraName) ? "" : cameraName);
        }
    }

    /**
     * Hook for subclasses to read launch parameters; onCreate calls it before building views.
     */
    protected void parseIntent(Intent intent) {
    }

    protected void switchCamera() {
    }

    /**
     * Rebuilds the preview only when the new camera's size type differs from the last one. For
     * example, going from last type 2 to a type-2 camera with the supervideo flag on gives type 1.
     * The old view is removed, a new one is added, and the manager is pointed at it.
     */
    protected void updateTextureView(int newCameraId) {
        this.mCurrentSizeType = getPreviewSizeType(newCameraId);
        if (this.mCurrentSizeType != this.mLastSizeType) {
            if (this.mTextureView != null) {
                this.mPreviewLayout.removeView(this.mTextureView);
            }
            initTextureView();
            this.mEngineerCameraManager.setTextureView(this.mTextureView);
        }
        // Recorded on both paths, so the next switch compares against this camera's type even when
        // no rebuild happened.
        this.mLastSizeType = this.mCurrentSizeType;
    }
}
