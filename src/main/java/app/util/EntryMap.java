package app.util;

import java.util.Map;

/**
 * Holds its entries in one table, which EntryIteratorImpl walks.
 */
class EntryMap {
    Map.Entry[] table;
}
