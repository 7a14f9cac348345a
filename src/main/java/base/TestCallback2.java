package base;

/**
 * Steps of the focus motor sweep run by ItemStatusChecker.
 */
public interface TestCallback2 {
    void onMotorFocusStarted();

    void onMotorFocusReady();

    void onMotorFocusStateChanged();
}
