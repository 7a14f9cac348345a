package app.aging;

/**
 * A plain state holder. getDay and setDay read and write the index field, and the fields start as
 * 0, false or null.
 */
public class ItemState {

    private int index = 0;
    private int total = 0;

    private int mode = 0;
    private boolean enabled = false;
    private String label = null;

    public ItemState() {
    }

    public int getDay() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getTotal() {
        return total;
    }

    public void setDay(final int value) {
        index = value;
    }

    public void setLabel(final String value) {
        label = value;
    }

    public void setMode(final int value) {
        mode = value;
    }

    public void setEnabled(final boolean value) {
        enabled = value;
    }

    public void setTotal(final int value) {
        total = value;
    }

}
