/*
 * Handles a click on a row's time text: it reads the row position from the view tag, fetches that
 * item from the adapter, then binds it to the adapter's PromptDialog and shows the dialog. A
 * missing or non-Integer tag, or a null item, only logs and returns.
 */
package app.aging;

import android.view.View;

import app.log.Logger;

class ItemClickListener implements View.OnClickListener {

    final AgingSettingsAdapter adapter;

    /**
     * Constructor.
     */
    ItemClickListener(final AgingSettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        final Object tag = v.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            Logger.error("IdsOptionsMenuSettingsAdapter", "onClick, mTimeClickListener tag error, so return");
            return;
        }
        final int position = (Integer) tag;
        final AgingItem item = (AgingItem) adapter.getItem(position);
        if (item == null) {
            Logger.error("IdsOptionsMenuSettingsAdapter", "onClick, mTimeClickListener item is null, so return");
            return;
        }
        adapter.promptDialog.bindItem(item);
        adapter.promptDialog.show();
    }

}
