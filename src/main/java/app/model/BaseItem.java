/*
 * Holds an item's id, name and result type under the Gson JSON keys id, name and result. The
 * result type is stored as an enum constant's name string and turned back into a ThumbnailKind on
 * read.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import app.format.ItemFormatter;
import app.type.ThumbnailKind;

public class BaseItem {
    /**
     * Stays -1 until a subclass assigns an id.
     */
    @SerializedName("id")
    @Deprecated
    protected int itemId = -1;

    @SerializedName("name")
    protected final String itemName;

    @SerializedName("result")
    private String resultType;

    public BaseItem(String itemName) {
        this.itemName = itemName;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public ThumbnailKind getResultType() {
        // valueOf throws on a null or unrecognised name, so a missing or unknown result maps to
        // UNKNOWN.
        try {
            return ThumbnailKind.valueOf(resultType);
        } catch (Exception e) {
            return ThumbnailKind.UNKNOWN;
        }
    }

    public void setResultType(ThumbnailKind type) {
        this.resultType = type.name();
    }

    public String serialize() {
        // A fresh formatter is prepared and then built on every call.
        ItemFormatter formatter = new ItemFormatter();
        formatter.prepare();
        return formatter.build().format(this);
    }
}
