/*
 * Declares the engineer HAL operations that EngineerHalHelper calls. AidlEngineerHal and
 * HidlEngineerHal implement them, and init() must succeed before the other calls reach the
 * service.
 */
package app.util2;

import java.util.ArrayList;

interface EngineerHal {
    int saveDataToVendorFile(String path, byte[] data, boolean append);

    String queryEngineerPersistData(String path, String name);

    boolean saveEngineerPersistData(String path, String name, String content);

    byte[] readVendorFile(String path);

    ArrayList listEngineerPersistData(String path);

    boolean init();
}
