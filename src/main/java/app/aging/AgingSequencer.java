/*
 * Walks through the parsed aging items in list order, skips items whose enabled flag is off, and
 * can wrap back to the start. The item list comes from AgingListManager and is shared with any
 * other holder, so flag changes made elsewhere affect which items are visited. currentIndex is -1
 * after reset and a list position while running. After a non-cycling run has passed the last item,
 * it can equal the list size.
 */
package app.aging;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AgingSequencer {
    private int currentIndex = 0;

    private AutoAgingItemList parser;

    /**
     * @param context context
     * @param xmlResourceId xmlResourceID
     */
    public AgingSequencer(Context context, int xmlResourceId) {
        parser = AgingListManager.getInstance().getAgingList(context, xmlResourceId);
    }

    /**
     * reset sequencer.
     */
    public void reset() {
        // -1 places the cursor before the first item, so the next moveToNext lands on the first
        // enabled one.
        currentIndex = -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Intent getCurrentIntent() {
        List list = parser.getItems();
        if (list != null && currentIndex >= 0 && currentIndex < list.size()) {
            AgingItem item = (AgingItem) list.get(currentIndex);
            // A disabled item yields null even when the index is valid.
            return item != null && item.isEnabled() ? item.getIntent() : null;
        }
        return null;
    }

    /**
     * @return the item list
     */
    public AutoAgingItemList getItemParser() {
        return parser;
    }

    public void moveToNext(boolean cycleEnabled) {
        List list = parser.getItems();
        if (list == null) {
            currentIndex = 0;
            return;
        }
        // Clamping keeps the scan in range: a currentIndex below -1 starts the scan at 0, and one
        // past the end stops it at the size.
        int nextIndex = currentIndex + 1;
        if (nextIndex < 0) {
            nextIndex = 0;
        } else if (nextIndex > list.size()) {
            nextIndex = list.size();
        }

        for (; nextIndex < list.size(); nextIndex++) {
            AgingItem item = (AgingItem) list.get(nextIndex);
            if (item != null && item.isEnabled()) {
                break;
            }
        }

        // Without cycling, a nextIndex equal to the list size marks the end, and getCurrentIntent
        // then returns null.
        if (!cycleEnabled) {
            currentIndex = nextIndex;
        } else {
            if (nextIndex == list.size()) {// here need cycle
                // The search wraps to the start and runs up to and including the current item.
                // Example: three items, only item 0 enabled, currentIndex 0. The forward scan
                // reaches 3, then the wrap finds item 0. If no item is enabled, the index ends at
                // currentIndex+1, capped at the size.
                int i = 0;
                while (i <= currentIndex && i < list.size()) {
                    AgingItem item = (AgingItem) list.get(i);
                    if (item != null && item.isEnabled()) {
                        break;
                    }
                    i++;
                }
                nextIndex = i;
            }
            currentIndex = nextIndex;
        }
    }

    public boolean hasNext(boolean cycleEnabled) {
        int nextIndex = currentIndex + 1;
        List list = parser.getItems();
        if (list == null) {
            return false;
        }
        // With cycling the question is whether any enabled item exists at all, so the scan starts
        // at 0 whatever the current position.
        if (cycleEnabled) {
            nextIndex = 0;
        }
        if (!cycleEnabled && nextIndex >= list.size()) {
            return false;
        }
        if (nextIndex < 0) {
            nextIndex = 0;
        }
        for (int i = nextIndex; i < list.size(); i++) {
            AgingItem item = (AgingItem) list.get(i);
            if (item != null && item.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * set current index.
     * @param index index
     */
    public void setCurrentIndex(int index) {
        List list = parser.getItems();
        // Indices outside -1 to size-1 are ignored and leave the current index unchanged.
        if (index >= -1 && index < list.size()) {
            currentIndex = index;
        }
    }
}
