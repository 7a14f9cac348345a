package app.type;

/**
 * Product-line test items. Each index is this item's byte in the product-line flag buffer
 * (0 not tested, 1 pass, 2 fail); TestType's indices follow these, so none is shared.
 */
public enum TestItem {
    DUAL_CAMERA_CALIBRATION(0),
    DUAL_CAMERA_VERIFICATION(1),
    TOF_TRI_CALIBRATION(2),
    TOF_TRI_VERIFICATION(3),
    CAMERA_FRONT_FLASH_TEST(4),
    CAMERA_LASER_FOCUS_TEST(5),
    CAMERA_REAR_FLASH_CALIBRATE_TEST(6),
    CAMERA_REAR_WIDE_FLASH_CALIBRATE_TEST(7),
    CAMERA_REAR_MICROSCOPE_FLASH_CALIBRATE_TEST(8),
    CAMERA_REAR_SINGLE_FLASH_LIGHT_TEST(9),
    CAMERA_PDAF_CALIBRATE_TEST(10),
    CAMERA_AE_SYNC(11),
    CAMERA_MICROSCOPE_AUTO_TEST(12),
    MICROSCOPE_RESOLUTION_TEST(13),
    MICROSCOPE_PARTICLE_DETECT(14),
    MICROSCOPE_WHITEBOARD_TEST(15),
    EXPLORER_CAMERA_PRODUCT_TEST(16),
    MACRO_SINGLE_FLASH_TEST(17);

    private final int index;

    TestItem(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
