package app.camera;

/**
 * Camera2Characteristics under the name the anti-interference test uses.
 */
public class Camera2CharacteristicsUtil extends Camera2Characteristics {
    public static String getCameraName(int cameraId) {
        return getCameraTypeName(cameraId);
    }
}
