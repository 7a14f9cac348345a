package camera.engineer;

import com.oplus.engineercamera.R;

/**
 * Attribute sets of the app's own XML items.
 */
public final class ResourceStyleables {
    /**
     * AutoTestItem of the aging lists: enable key, duration (s), extra, id, title, off title, on
     * title, in this order.
     */
    public static final int[] AutoTestItem = R.styleable.AutoTestItem;

    private ResourceStyleables() {
    }
}
