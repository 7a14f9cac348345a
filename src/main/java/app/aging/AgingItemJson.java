/*
 * Reads and writes the keys of the saved aging state. The state is a top-level object with cycle
 * times, total duration, mode, a background-display flag and an array of per-item objects. Each
 * per-item object holds an id, an enabled switch, a toggle flag and a duration. Every getter
 * returns a fixed fallback when the object is null or the key is missing or has the wrong type,
 * because the JSONException is caught and only its stack trace is printed. The put methods do
 * nothing on a null object.
 */
package app.aging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgingItemJson {
    /**
     * json for item.
     * @param item item instance
     * @return json object
     * {
     * "item_id": 12345,
     * "item_switch": true,
     * "item_toggle": false,
     * "item_duration": 30
     * }
     */
    public static JSONObject toJson(AgingItem item) {
        // A null item yields null, and saveToJson skips such entries rather than putting null into
        // the array.
        if (item == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("item_id", item.getId());
            jsonObject.put("item_switch", item.isEnabled());
            jsonObject.put("item_toggle", item.isToggled());
            // Duration is written as stored in the item, so an item parsed from XML with 30
            // seconds is saved as 30000.
            jsonObject.put("item_duration", item.getDuration());
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed put drops the partly built object and returns null.
            return null;
        }
        return jsonObject;
    }

    /**
     * get cycle times.
     * @param jsonObject json object
     * @param def default value
     * @return times
     */
    public static int getCycleTimes(JSONObject jsonObject, int def) {
        // def is returned both for a null object and for a missing or non-integer value.
        int times = def;
        try {
            if (jsonObject != null) {
                times = jsonObject.getInt("aging_cycle_times");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * @param jsonObject json object
     * @return id
     */
    public static int getAgingItemId(JSONObject jsonObject) {
        // -1 means no id was found, whether the object is null or the key is absent.
        int id = -1;
        try {
            if (jsonObject != null) {
                id = jsonObject.getInt("aging_item_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @param jsonObject json object
     */
    public static JSONArray getItemsSetting(JSONObject jsonObject) {
        // Stays null when the key is absent or not an array, so callers must check for null before
        // iterating.
        JSONArray itemsSetting = null;
        try {
            if (jsonObject != null) {
                itemsSetting = jsonObject.getJSONArray("aging_items_setting");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemsSetting;
    }

    /**
     * @param jsonObject json object
     */
    public static int getTotalDuration(JSONObject jsonObject, int def) {
        int duration = def;
        try {
            if (jsonObject != null) {
                duration = jsonObject.getInt("aging_total_duration");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * @param jsonObject json object
     */
    public static String getAutoAgingMode(JSONObject jsonObject) {
        // Null means no mode was stored or the object was null.
        String mode = null;
        try {
            if (jsonObject != null) {
                mode = jsonObject.getString("auto_aging_mode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * @param jsonObject json object
     */
    public static int getItemDuration(JSONObject jsonObject) {
        // The fallback of 30 equals the XML default duration attribute value, but this value is
        // passed on without the seconds-to-milliseconds step the XML path applies.
        int duration = 30;
        try {
            if (jsonObject != null) {
                duration = jsonObject.getInt("item_duration");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * @param jsonObject json object
     */
    public static boolean isItemSwitchOn(JSONObject jsonObject) {
        // A missing switch defaults to on, like AgingItem.enabled. A missing toggle below defaults
        // to off, unlike AgingItem.toggled.
        boolean switchOn = true;
        try {
            if (jsonObject != null) {
                switchOn = jsonObject.getBoolean("item_switch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return switchOn;
    }

    /**
     * @param jsonObject json object
     */
    public static int getItemId(JSONObject jsonObject) {
        int id = -1;
        try {
            if (jsonObject != null) {
                id = jsonObject.getInt("item_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @param jsonObject json object
     */
    public static boolean isItemToggled(JSONObject jsonObject) {
        boolean toggle = false;
        try {
            if (jsonObject != null) {
                toggle = jsonObject.getBoolean("item_toggle");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toggle;
    }

    /**
     * Defaults to false when the key is missing or the object is null.
     */
    public static boolean isBackgroundDisplaySwitch(JSONObject jsonObject) {
        boolean toggle = false;
        try {
            if (jsonObject != null) {
                toggle = jsonObject.getBoolean("background_display_switch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toggle;
    }

    /**
     * put cycle times.
     * @param jsonObject json object
     * @param times times
     */
    public static void putCycleTimes(JSONObject jsonObject, int times) {
        try {
            if (jsonObject != null) {
                // Overwrites any existing value stored under the key.
                jsonObject.put("aging_cycle_times", times);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsonObject json object
     * @param jsonArray json array
     */
    public static void putItemsSetting(JSONObject jsonObject, JSONArray jsonArray) {
        try {
            if (jsonObject != null) {
                // A null array removes the key, as JSONObject.put does with null values.
                jsonObject.put("aging_items_setting", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param jsonObject json object
     * @param duration duration
     */
    public static void putTotalDuration(JSONObject jsonObject, int duration) {
        try {
            if (jsonObject != null) {
                jsonObject.put("aging_total_duration", duration);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
