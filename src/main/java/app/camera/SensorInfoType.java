/*
 * Lists the kinds of sensor information, each with a display label; the labels of the three
 * position entries contain spaces.
 */
package app.camera;

public enum SensorInfoType {
    SENSOR_NAME ("SensorName"),
    SENSOR_VERSION ("SensorVersion"),
    QR_CODE ("QrCode"),
    VCM_ID ("VCMId"),
    LENS_ID ("LensId"),
    MACRO_POSITION ("Macro Position"),
    INF_POSITION ("Inf Position"),
    MIDDLE_POSITION ("Middle Position");

    private String label = null;

    SensorInfoType(String keyValue) {
        this.label = keyValue;
    }

    public String getLabel(){
        return label;
    }
}
