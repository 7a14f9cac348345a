/*
 * Caches the five views of one aging list row so AgingSettingsAdapter can rebind a recycled row
 * without finding them again.
 */
package app.aging;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

public final class AgingItemHolder {
    // Layout R.layout.auto_aging_settings_item.
    public View panel;
    public TextView text;
    public CheckBox checkBox;
    public ToggleButton toggle;
    public TextView timeText;

    public AgingItemHolder(final AgingSettingsAdapter adapter) {
    }

}
