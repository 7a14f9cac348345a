/*
 * Comparator that orders objects by their own compareTo; both arguments must implement Comparable,
 * or the cast throws ClassCastException.
 */
package app.util;

import java.util.Comparator;

final class NaturalComparator implements Comparator {
    public int compareItems(Comparable comparable, Comparable comparable2) {
        return comparable.compareTo(comparable2);
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return compareItems((Comparable) obj, (Comparable) obj2);
    }
}
