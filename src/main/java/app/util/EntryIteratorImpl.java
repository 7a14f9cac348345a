/*
 * Iterator over an EntryMap that hands the map's table to EntryIterator and returns each result of
 * its nextEntry().
 */
package app.util;

import java.util.Map;

class EntryIteratorImpl extends EntryIterator {
    EntryIteratorImpl(EntryMap map) {
        super(map.table);
    }

    @Override // java.util.Iterator
    public Map.Entry next() {
        return nextEntry();
    }
}
