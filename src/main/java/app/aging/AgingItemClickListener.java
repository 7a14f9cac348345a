/*
 * Handles clicks in the aging settings list. The clicked view's tag holds the row position, which
 * the adapter resolves to an AgingItem. The view id then decides whether the item's enabled flag
 * or its toggled flag is flipped.
 */
package app.aging;

import android.view.View;

import com.oplus.engineercamera.R;

import app.log.Logger;

class AgingItemClickListener implements View.OnClickListener {
    final AgingSettingsAdapter adapter;

    /**
     * @param adapter adapter instance
     */
    AgingItemClickListener(AgingSettingsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * select or unselect item.
     */
    @Override
    public void onClick(View view) {
        // The adapter must set the row position as an Integer tag on each clickable view; any
        // other tag is logged and the click is ignored.
        Object tag = view.getTag();
        AgingItem item;
        String msg;
        if (tag != null && tag instanceof Integer) {
            item = (AgingItem) adapter.getItem((Integer) tag);
            if (item == null) {
                msg = "onClick, mOnClickListener item is null, so return";
                Logger.error("IdsOptionsMenuSettingsAdapter", msg);
                return;
            }
            int id = view.getId();
            if (id == R.id.autoAgingSettingsCheck) {
                item.setEnabled(!item.isEnabled());
                // Invalidating the data set redraws the rows so the new enabled state shows; the
                // toggle branch below changes the item without asking for a redraw.
                adapter.notifyDataSetInvalidated();
            } else if (id == R.id.autoAgingSettingsToggle) {
                boolean toggled = !item.isToggled();
                item.setToggled(toggled);
            }
        } else {
            msg = "onClick, mOnClickListener tag error, so return";
            Logger.error("IdsOptionsMenuSettingsAdapter", msg);
        }
    }
}
