/*
 * Receives the user's answer from the privacy statement dialog: true after agree, false after
 * decline.
 */
package app.camera.ui;

public interface StatementCallback {
    void onResult(boolean agree);
}
