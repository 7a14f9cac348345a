package app.exif;

import android.media.ExifInterface;

import java.util.Map;

/**
 * EXIF attributes read from one JPEG, keyed by android.media.ExifInterface tag name.
 */
public class ExifData {
    /**
     * Name of the orientation tag; its value is 1, 3, 6 or 8 for the four rotations.
     */
    public static final String ORIENTATION = ExifInterface.TAG_ORIENTATION;

    private final Map<String, String> attributes;

    public ExifData(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the tag with this name, or null when the picture does not have it.
     */
    public ExifTag getTag(String name) {
        String value = attributes.get(name);
        return value != null ? new ExifTag(value) : null;
    }

    /**
     * All attributes read, tag name to value text, as ExifInterface reports them.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
