/*
 * Receives VerifyDialog outcomes: a cancel or a verification result, followed by a dismiss.
 */
package app.util2;

public interface VerifyCallback {
    void onCancel();

    void onVerified(boolean result);

    void onDismiss();
}
