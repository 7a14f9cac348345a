/*
 * Receives the camera test events and test-state changes that EngineerCameraTest forwards while
 * its test flag is set.
 */
package app.util2;

public interface EngineerCameraListener {
    void onCameraEvent(String title, String filePath, int count, int statusCode, String statusMsg);

    void onTestStateChanged(boolean isTesting);
}
