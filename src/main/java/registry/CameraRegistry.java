package registry;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import app.camera.CameraInfo;

/**
 * Keeps the cameras found by Camera2Characteristics.initialize and describes their output stream
 * configurations.
 */
public class CameraRegistry {
    private static final List<CameraInfo> cameras = new ArrayList<>();

    /**
     * Replaces the registered cameras with the given list.
     */
    public static synchronized void register(List<CameraInfo> infos) {
        cameras.clear();
        cameras.addAll(infos);
    }

    /**
     * One block per registered camera: its id and type, then each output format with its sizes.
     */
    public static synchronized String getConfigStreamInfo() {
        StringBuilder builder = new StringBuilder();
        for (CameraInfo info : cameras) {
            builder.append("cameraId: ").append(info.getId())
                    .append(", type: ").append(info.getCameraType()).append('\n');
            StreamConfigurationMap map = info.characteristics == null ? null
                    : info.characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            for (int format : map.getOutputFormats()) {
                builder.append("  format ").append(format).append(':');
                Size[] sizes = map.getOutputSizes(format);
                if (sizes != null) {
                    for (Size size : sizes) {
                        builder.append(' ').append(size);
                    }
                }
                builder.append('\n');
            }
        }
        return builder.toString();
    }
}
