/*
 * Pairs a Surface with an optional string label; the one-argument constructor leaves the label
 * null, and neither field can change afterwards.
 */
package app.camera;

import android.view.Surface;

/**
 * 保存可用surface及其TAG
 */
public class SurfaceConfig {
    public final Surface surface;
    public final String label;

    public SurfaceConfig(Surface surface) {
        this.surface = surface;
        this.label = null;
    }

    public SurfaceConfig(Surface surface, String label) {
        this.surface = surface;
        this.label = label;
    }
}
