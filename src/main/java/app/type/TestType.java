package app.type;

/**
 * Product-line test types, indexed in the same flag buffer as TestItem, after its items.
 */
public enum TestType {
    CAMERA_AWB_CALIBRATION_TEST(18),
    FLASHLIGHT_ENVIRONMENT_TEST(19),
    LASER_CALIBRATE_TEST(20),
    LASER_DISTANCE_TEST(21),
    CELLULAR_WIFI_ANTI_INTERFERENCE_TEST(22),
    ANTI_INTERFERENCE_TEST(23);

    private final int index;

    TestType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
