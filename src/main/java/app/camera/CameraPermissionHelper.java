/*
 * Checks and requests a fixed set of runtime permissions, and shows a privacy-policy dialog before
 * asking. getUngrantedPermissions filters requiredPermissions through checkSelfPermission, and
 * both requestUngrantedPermissions and isPermanentlyDenied build on that list.
 * showPrivacyPolicyAlertDialog wires the dialog to a PermissionCallback, which calls
 * requestUngrantedPermissions when the user accepts, so the system prompt follows a positive
 * dialog result. The dialog, its view and the owning activity are kept in static fields shared by
 * all callers.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.camera.ui.PrivacyPolicyDialog;
import camera.engineer.AgingPreferences;
import app.log.Logger;

public class CameraPermissionHelper {
    // request permission
    public static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.WAKE_LOCK,
    };
    /**
     * These three fields form a cache keyed on the activity; the weak reference is used only to
     * compare identity with the next caller.
     */
    private static PrivacyPolicyDialog privacyPolicyDialog = null;
    private static AgingPreferences privacyPolicyView = null;
    private static WeakReference<Activity> privacyPolicyActivity = null;
    /**
     * 判断是否还有未授权的权限
     *
     * @param grantResults 授权码
     */
    public static boolean anyUngranted(final int[] grantResults) {
        // An empty array gives false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否具有所有必要的权限
     */
    public static boolean hasAllPermissions(final Context context) {
        // Stops at the first missing permission and agrees with
        // getUngrantedPermissions(context).isEmpty().
        boolean ret = true;
        for (String permission : requiredPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    public static boolean isPermanentlyDenied(final Activity activity) {

        List<String> ungrantedPermissions = getUngrantedPermissions(activity);
        // Returns true if any ungranted permission has no rationale to show; the platform also
        // reports no rationale for a permission that was never requested, so this can be true
        // before the first request.
        if (ungrantedPermissions.size() > 0) {
            String[] ungrantedPermissionsArray = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
            Logger.info("CameraPermission", "onRequestPermissionsResult, ungrantedPermissionsArray: " + Arrays.toString(ungrantedPermissionsArray));
            for (int i = 0; i < ungrantedPermissionsArray.length; i++) {
                if (!activity.shouldShowRequestPermissionRationale(ungrantedPermissionsArray[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取未授权权限的列表
     */
    public static List<String> getUngrantedPermissions(final Context context) {
        List<String> ungrantedPermissions = new ArrayList<>();

        for (String permission : requiredPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
                Logger.debug("CameraPermission", "getUngrantedPermissions, permission: " + permission);
            }
        }
        return ungrantedPermissions;
    }

    /**
     * 请求权限
     *
     * @param activity 活动
     */
    public static void requestUngrantedPermissions(final Activity activity) {
        List<String> ungrantedPermissions = getUngrantedPermissions(activity);
        if (!ungrantedPermissions.isEmpty()) {
            String[] ungrantedPermissionsArray = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
            // Uses request code 1; when nothing is missing, no request is made.
            activity.requestPermissions(ungrantedPermissionsArray, 1);
            Logger.info("CameraPermission", "requestPermissions, permissions: " + Arrays.toString(ungrantedPermissionsArray));
        }
    }

    /**
     * The dialog and view are built once per activity and reused on later calls from the same
     * activity.
     */
    public static boolean showPrivacyPolicyAlertDialog(final Activity activity) {
        // A cleared weak reference gives null from get(), which never equals the given activity,
        // so the dialog is rebuilt in that case too.
        if (privacyPolicyDialog == null || privacyPolicyActivity == null || privacyPolicyActivity.get() != activity) {
            privacyPolicyDialog = new PrivacyPolicyDialog(activity, new PermissionCallback(activity));
            // Cleared so that the view below is created for the new activity rather than reused
            // from the old one.
            privacyPolicyView = null;
            privacyPolicyActivity = new WeakReference<>(activity);
        }
        if(privacyPolicyView == null) {
            privacyPolicyView = new AgingPreferences(activity);
        }
        // The dialog's own result is passed back unchanged.
        boolean isShow = privacyPolicyDialog.show(privacyPolicyView);
        Logger.info("CameraPermission", "showPrivacyPolicyAlertDialog, isShow: " + isShow);
        return isShow;
    }
}
