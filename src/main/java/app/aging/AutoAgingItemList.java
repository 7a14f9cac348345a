/*
 * Builds the list of aging test items from an XML resource and keeps each item's enabled, toggled
 * and duration state in step with saved JSON. Parsing runs in the constructor and on reload, and
 * it clears and refills the same list object, so a list obtained from getItems sees the new
 * contents. An item is created at each AutoTestItem start tag and takes its launch intent from a
 * nested intent tag. It is added at the matching end tag only if it has an intent and passes
 * ItemStatusChecker. saveToJson and loadStateFromJson pair items with JSON entries by id.
 */
package app.aging;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.util2.CameraUtil;
import app.config.CameraConfig;
import app.log.Logger;
import app.status.ItemStatusChecker;
import camera.engineer.ResourceStyleables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AutoAgingItemList {
    private List items = new ArrayList();
    private int xmlResId;
    private Context context;

    public AutoAgingItemList(Context context, int resId) {
        this.context = context;
        xmlResId = resId;
        reload();
    }

    private boolean parseItems(List items, int resId) {
        if (items == null) {
            Logger.error("AutoAgingParser", "parse, invalid list, so return");
            return false;
        }
        // Clearing first makes a reload replace the list rather than append to it. On a parse
        // error the list keeps whatever was added before the failure.
        items.clear();
        XmlResourceParser parser = context.getResources().getXml(resId);
        if (parser == null) {
            Logger.error("AutoAgingParser", "parse, load auto aging xml fail, so return");
            return false;
        }
        try {
            AgingItem item = null;
            String enableKey;
            String name;
            int id;
            String onTitle;
            String offTitle;
            int duration;
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); XmlPullParser.END_DOCUMENT != event;
                 event = parser.next()) {
                name = parser.getName();
                if (XmlPullParser.START_TAG == event) {
                    if ("AutoTestItem".equals(name)) {
                        TypedArray ta = context.getResources()
                                .obtainAttributes(attrs, ResourceStyleables.AutoTestItem);
                        // The indices are positions in the ResourceStyleables.AutoTestItem array;
                        // a missing id reads as -1 and a missing duration as 30.
                        id = ta.getInt(3, -1);
                        String title = ta.getString(4);
                        onTitle = ta.getString(6);
                        offTitle = ta.getString(5);
                        enableKey = ta.getString(0);
                        duration = ta.getInt(1, 30);
                        // The values are copied out before recycling because a recycled typed
                        // array must not be read again.
                        ta.recycle();
                        if (enableKey != null) {
                            if (!CameraConfig.getBoolean(enableKey)) {
                                // Setting item to null makes this entry's intent tag and end tag
                                // be ignored; continue still advances the parser through the loop
                                // update.
                                item = null;
                                continue;
                            }
                        }
                        if (id < 0) {
                            Logger.error("AutoAgingParser", "parse, invalid id, continue");
                            item = null;
                            continue;
                        }
                        // The configured id array may be null, which is checked.
                        // Arrays.binarySearch needs it sorted in ascending order. These ids are
                        // dropped only when the engineering type equals "hightempaging".
                        int[] notExplorerIds = AutoAgingItemList.excludedItemIds;
                        if ("hightempaging".equals(CameraUtil.getEngineeringType())
                                && notExplorerIds != null
                                && Arrays.binarySearch(notExplorerIds, id) >= 0) {
                            Logger.error("AutoAgingParser",
                                    "parse, NOT_EXPLORER_ITEM_IN_HIGH_TEMP_AGING id: " + id);
                            item = null;
                            continue;
                        }
                        item = new AgingItem(id, null, title);
                        item.setTitles(onTitle, offTitle);
                        // XML durations are seconds and are stored as milliseconds, so the default
                        // 30 becomes 30000.
                        item.setDuration(duration * 1000L);
                        continue;
                    }
                    if ("intent".equals(name)) {
                        // Intent.parseIntent consumes the whole intent element, including its
                        // children. An intent whose entry was filtered out is still parsed, then
                        // discarded.
                        Intent realIntent = Intent.parseIntent(context.getResources(), parser, attrs);
                        if (item != null) {
                            item.setIntent(realIntent);
                        }
                    }
                } else if (XmlPullParser.END_TAG == event && "AutoTestItem".equals(name) && item != null
                           && item.getIntent() != null) {
                    // A new checker is created and loaded for every completed item. Items with no
                    // record are always kept; items with a record are kept only when that record
                    // is accepted.
                    ItemStatusChecker checker = new ItemStatusChecker();
                    checker.load();
                    if (!checker.contains(item.getId())
                        || checker.isAccepted(checker.getRecord(item.getId()))) {
                        items.add(item);
                    }
                    // The item is logged whether or not it was added.
                    Logger.info("AutoAgingParser", "parse, item: " + item.toString());
                }
            }
            Logger.info("AutoAgingParser", "parse, lise size: " + items.size());
            // True only when the whole document was read. The exception paths fall through to
            // return false after the finally block closes the parser.
            return true;
        } catch (XmlPullParserException e) {
            Logger.exception("AutoAgingParser", "parse, XmlPullParserException: ", e);
        } catch (IOException e) {
            Logger.exception("AutoAgingParser", "parse, IOException: ", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return false;
    }

    public AgingItem getItem(int index) {
        List items = getItems();
        if (items == null) {
            return null;
        }
        // Out-of-range indices, including negative ones, give null rather than throwing.
        return (index >= 0 && index < items.size()) ? (AgingItem) items.get(index) : null;
    }

    public int getItemCount() {
        List items = getItems();
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public long getItemDuration(int index) {
        AgingItem item = getItem(index);
        // -1 separates a missing item from any stored duration.
        return item != null ? item.getDuration() : -1;
    }

    /**
     * @return the items
     */
    public List getItems() {
        return items;
    }

    public boolean isItemReady(int index) {
        AgingItem item = getItem(index);
        // An item is ready only when it has non-empty on and off titles and its toggled flag is
        // set.
        return item != null && item.hasBothTitles() && item.isToggled();
    }

    public void loadStateFromJson(JSONArray array) {
        Log.i("AutoAgingParser", "loadFromJson");
        // Entries are applied only to items already parsed, so an empty array or an empty item
        // list changes nothing.
        if (array != null && array.length() > 0 && !items.isEmpty()) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int itemId = AgingItemJson.getItemId(jsonObject);
                    int duration = AgingItemJson.getItemDuration(jsonObject);
                    boolean itemSwitch = AgingItemJson.isItemSwitchOn(jsonObject);
                    boolean toggle = AgingItemJson.isItemToggled(jsonObject);
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        AgingItem item = (AgingItem) iterator.next();
                        // Matching is by id and stops at the first item with that id; JSON entries
                        // whose id matches no item are ignored. The duration is stored exactly as
                        // read, with no seconds-to-milliseconds step.
                        if (itemId == item.getId()) {
                            item.setDuration(duration);
                            item.setEnabled(itemSwitch);
                            item.setToggled(toggle);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed entry is logged and skipped, and the remaining entries are still
                    // applied.
                    Log.i("AutoAgingParser", e.getMessage());
                }
            }
        }
        Log.i("AutoAgingParser", "loadFromJson : " + Arrays.toString(items.toArray()));
    }

    public void reload() {
        parseItems(items, xmlResId);
    }

    public JSONArray saveToJson() {
        JSONArray array = new JSONArray();
        // An empty list gives an empty array, never null.
        if (!items.isEmpty()) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = AgingItemJson.toJson((AgingItem) iterator.next());
                if (jsonObject != null) {
                    array.put(jsonObject);
                }
            }
        }
        return array;
    }

    /**
     * auto aging will ignore the item with this id .
     **/
    private static final int[] excludedItemIds = CameraConfig
            .getIntArray("com.oplus.engineercamera.configure.not.explorer.item.in.high.temp.aging");
}
