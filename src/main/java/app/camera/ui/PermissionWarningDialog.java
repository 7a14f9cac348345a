/*
 * Builds and shows a non-cancelable alert that names each runtime permission the activity still
 * lacks, and offers to open the app's settings or leave. The dialog field is shared with the
 * listener classes, which null it after dismissing. Because of that, show() rebuilds the dialog
 * and rechecks permissions only after the previous dialog has been cleared.
 */
package app.camera.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.oplus.engineercamera.R;

import app.log.Logger;

public class PermissionWarningDialog {
    Activity activity = null;
    AlertDialog dialog = null;

    public PermissionWarningDialog(Activity owner) {
        this.activity = owner;
    }

    /**
     * Cancels and forgets any current dialog, and does nothing when none exists.
     */
    public void cancel() {
        Logger.log("PermissionSettingsWarningDialog", "cancel");
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    public void show() {
        Logger.log("PermissionSettingsWarningDialog", "show");
        // An existing dialog is only reshown, not rebuilt, so its message keeps the permission
        // list from when it was built.
        if (this.dialog != null) {
            if (!this.dialog.isShowing()) {
                this.dialog.show();
            }
            Logger.log("PermissionSettingsWarningDialog", "show， dialog is is showing, so return");
            return;
        }
        String empty = "";
        StringBuilder builder = new StringBuilder(empty);
        String nextChar = this.activity.getString(R.string.camera_runtime_permission_separator);
        // A result other than 0 (PERMISSION_GRANTED) means denied, and each denied permission adds
        // its label plus the separator; with camera and audio denied, the text is camera label,
        // separator, audio label, separator.
        if (this.activity.checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != 0) {
            builder.append(this.activity.getString(R.string.camera_runtime_read_media_image)).append(nextChar);
        }
        if (this.activity.checkSelfPermission("android.permission.READ_MEDIA_VIDEO") != 0) {
            builder.append(this.activity.getString(R.string.camera_runtime_read_media_video)).append(nextChar);
        }
        if (this.activity.checkSelfPermission("android.permission.READ_MEDIA_AUDIO") != 0) {
            builder.append(this.activity.getString(R.string.camera_runtime_read_media_audio)).append(nextChar);
        }
        if (this.activity.checkSelfPermission("android.permission.CAMERA") != 0) {
            builder.append(this.activity.getString(R.string.camera_runtime_camera)).append(nextChar);
        }
        if (this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            builder.append(this.activity.getString(R.string.camera_runtime_record_audio)).append(nextChar);
        }
        // Drop the trailing separator.
        String message = builder.toString();
        // With nothing denied the builder is empty, lastIndexOf returns -1 and the message stays
        // empty.
        int end = message.lastIndexOf(nextChar);
        if (end != -1) {
            message = builder.substring(0, end);
        }
        this.dialog = new AlertDialog.Builder(this.activity).setOnKeyListener(new PermissionKeyListener(this)).setTitle(activity.getString(R.string.camera_runtime_warning_dialog_title, activity.getString(R.string.app_name))).setMessage(activity.getString(R.string.camera_runtime_warning_dialog_disc, activity.getString(R.string.app_name), message)).setPositiveButton(R.string.camera_runtime_warning_dialog_ok, new PermissionSettingsListener(this)).setNegativeButton(R.string.camera_runtime_warning_dialog_cancel, new PermissionCancelListener(this)).create();
        // Together with the key listener consuming every key, this keeps outside taps and Back
        // from closing the dialog, so only the two buttons close it.
        this.dialog.setCancelable(false);
        this.dialog.show();
    }
}
