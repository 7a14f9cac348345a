/*
 * Stand-in for the phone's engineer HAL service (HIDL), which the app reaches through
 * reflection in app.util2.HidlEngineerHal. The persist partition is the same folder on this
 * machine (/mnt/vendor/persist), so the files it keeps are the ones the app also reads directly.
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

    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        return true;
    }

    /**
     * Writes the bytes to the path and returns how many were written, or -1 on failure.
     */
    public int saveDataToVendorFile(String path, ArrayList<Byte> data, boolean append) {
        File file = new File(path);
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
        File file = new File(path);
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
