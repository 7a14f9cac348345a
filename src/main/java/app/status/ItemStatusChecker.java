package app.status;

import java.util.HashMap;
import java.util.Map;

/**
 * Status records of aging items by id: an item with a record is listed only when its record is
 * accepted. No records are kept on this phone, so load finds none.
 */
public class ItemStatusChecker {
    private final Map<Integer, Boolean> records = new HashMap<>();

    public void load() {
        records.clear();
    }

    public boolean contains(int id) {
        return records.containsKey(id);
    }

    public Boolean getRecord(int id) {
        return records.get(id);
    }

    public boolean isAccepted(Boolean record) {
        return Boolean.TRUE.equals(record);
    }
}
