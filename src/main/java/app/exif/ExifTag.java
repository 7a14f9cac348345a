package app.exif;

/**
 * The value of one EXIF tag, kept as the text ExifInterface reports.
 */
public class ExifTag {
    private final String value;

    public ExifTag(String value) {
        this.value = value;
    }

    /**
     * The value as an int, or defaultValue when it is not a whole number.
     */
    public int getIntValue(int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
