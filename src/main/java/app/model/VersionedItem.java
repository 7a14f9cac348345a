/*
 * Extends the base item with a version number serialized under the key ver. Each constructor takes
 * the name and the index from a TestItem or a TestType and stores that index as the inherited id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import app.type.NamedElement;
import app.type.TestItem;
import app.type.TestType;

public class VersionedItem extends BaseItem {

    @SerializedName("ver")
    private int version;

    public VersionedItem(TestItem testItem) {
        super(testItem.name());
        // itemId is protected in BaseItem, so it is set directly after the super call.
        this.itemId = testItem.getIndex();
    }

    public VersionedItem(TestType type) {
        super(type.name());
        this.itemId = type.getIndex();
    }

    public int getVersion() {
        return version;
    }

    public void printName(NamedElement element) {
        String name = element.name();
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
