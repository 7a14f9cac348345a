/*
 * Binder contract for a camera aging run: prepare, start, stop and finish it, query its state and
 * text results, and set one state listener.
 */
package app.aidl;

import android.os.IInterface;

public interface CameraAgingService extends IInterface {
    void finishAging();

    String getReport();

    String getSummary();

    boolean isAging();

    void prepareAging();

    void setAgingInfoListener(CameraAgingInfoListener listener);

    void stopAging();

    void startAging();
}
