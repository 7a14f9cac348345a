// Stand-in for the phone's keyguard for the test host: a dismiss request without a callback.
package org.robolectric.shadows.camerastandin;

import android.app.Activity;
import android.app.KeyguardManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyguardManager;

/**
 * Robolectric's keyguard, which also takes a dismiss request with no callback, as the platform
 * does: the request goes on and no one is told of its outcome.
 */
@Implements(KeyguardManager.class)
public class ShadowStandInKeyguardManager extends ShadowKeyguardManager {
    @Implementation
    @Override
    protected void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
        if (callback != null) {
            super.requestDismissKeyguard(activity, callback);
        }
    }
}
