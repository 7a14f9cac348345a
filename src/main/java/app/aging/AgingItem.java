/*
 * Holds the state of one aging test entry: an id, the intent that launches the test, a display
 * title, optional on and off titles, a duration, and enabled and toggled flags. AutoAgingItemList
 * creates instances from XML and restores their state from JSON. AgingSequencer walks them by the
 * enabled flag, and AgingItemClickListener flips the flags from the settings list.
 */
package app.aging;

import android.content.Intent;

public class AgingItem {
    private int id;
    private String title;
    private String offTitle;
    private String onTitle;
    private Intent intent;
    /**
     * The XML parser sets this to seconds times 1000, so 30 becomes 30000; loadStateFromJson
     * stores the JSON value unchanged.
     */
    private long duration;
    /**
     * Both flags start true, so an item freshly parsed from XML is enabled and toggled until saved
     * state or a click changes them.
     */
    private boolean toggled = true;
    private boolean enabled = true;

    public AgingItem(int id, Intent intent, String title) {
        this.id = id;
        this.intent = intent;
        this.title = title;
    }

    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the intent
     */
    public Intent getIntent() {
        return intent;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public String getToggleTitle(boolean isTurned) {
        // Gives null when the chosen title was never set or was set to an empty string.
        return isTurned ? onTitle : offTitle;
    }

    /**
     * @return the enabled flag
     */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasBothTitles() {
        return offTitle != null && onTitle != null;
    }

    /**
     * @return the toggled flag
     */
    public boolean isToggled() {
        return toggled;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Empty strings are stored as null, so hasBothTitles and getToggleTitle treat them the same as
     * a missing title.
     */
    public void setTitles(String onTitle, String offTitle) {
        this.onTitle = onTitle;
        if (this.onTitle != null && this.onTitle.equals("")) {
            this.onTitle = null;
        }
        this.offTitle = offTitle;
        if (this.offTitle != null && this.offTitle.equals("")) {
            this.offTitle = null;
        }
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    @Override
    public String toString() {
        return "BaseItem{" + "mId=" + id + ", mTitle='" + title + '\''
                + ", mIntent=" + intent + ", mDuration=" + duration + ", mToggled=" + toggled + ", mEnabled=" + enabled + '}';
    }
}
