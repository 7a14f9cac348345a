package base;

/**
 * Steps of the focus motor sweep run by ItemStatusChecker.
 */
public interface FocusMotorCallback {
    void onMotorFocusStarted();

    void onMotorFocusReady();

    void onMotorFocusStateChanged();
}
