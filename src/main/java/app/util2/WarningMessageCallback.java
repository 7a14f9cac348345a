package app.util2;

/**
 * Told when a WarningMessageFloatView has been taken off the screen.
 */
interface WarningMessageCallback {
    void onHidden();
}
