package app.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Walks an EntryMap's table from the first slot to the last; next() is left to the subclass.
 */
abstract class EntryIterator implements Iterator {
    private final Map.Entry[] table;
    private int index;

    EntryIterator(Map.Entry[] table) {
        this.table = table;
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return index < table.length;
    }

    Map.Entry nextEntry() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return table[index++];
    }
}
