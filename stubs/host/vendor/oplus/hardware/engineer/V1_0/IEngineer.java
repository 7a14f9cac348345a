/*
 * Stand-in for the phone's engineer HAL service (HIDL), which the app reaches through
 * reflection in app.util2.HidlEngineerHal. The persist partition is a folder on this machine,
 * named by the system property engineer.hal.root (default target/engineer-hal): a device path
 * such as /mnt/vendor/persist/camera/a.bin is kept at <root>/mnt/vendor/persist/camera/a.bin.
 */
package vendor.oplus.hardware.engineer.V1_0;

import android.os.IHwBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public class IEngineer {
    private static final IEngineer service = new IEngineer();

    public static IEngineer getService() {
        return service;
    }

    /**
     * The folder standing in for the device's root.
     */
    public static File root() {
        return new File(System.getProperty("engineer.hal.root", "target/engineer-hal"));
    }

    private static File fileOf(String path) {
        return new File(root(), path);
    }

    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    /**
     * Writes the bytes to the path and returns how many were written, or -1 on failure.
     */
    public int saveDataToVendorFile(String path, ArrayList<Byte> data, boolean append) {
        File file = fileOf(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            for (Byte b : data) {
                out.write(b);
            }
            return data.size();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The file's bytes, or an empty list when it does not exist.
     */
    public ArrayList<Byte> readVendorFile(String path) {
        ArrayList<Byte> list = new ArrayList<>();
        File file = fileOf(path);
        if (file.isFile()) {
            try {
                for (byte b : Files.readAllBytes(file.toPath())) {
                    list.add(b);
                }
            } catch (IOException e) {
                list.clear();
            }
        }
        return list;
    }
}
