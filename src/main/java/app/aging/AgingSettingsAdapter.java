/*
 * Feeds an AutoAgingItemList into a list view, one row per item, showing its title, a check box
 * for its enabled state, a two-caption toggle when the item has both titles, and its duration in
 * seconds. Disabled items collapse their panel. Check box and toggle clicks go to one shared
 * AgingItemClickListener. Time clicks go to ItemClickListener, which binds the item to the shared
 * PromptDialog and shows it. Every clickable view carries its row position as its tag, which is
 * how the shared listeners find the item.
 */
package app.aging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oplus.engineercamera.R;
import app.log.Logger;

public class AgingSettingsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private AutoAgingItemList agingList = null;

    /**
     * Package-visible so ItemClickListener can bind the clicked item to this dialog and show it.
     */
    PromptDialog promptDialog = null;

    /**
     * One listener of each kind serves all rows; they tell rows apart only by the view tag set in
     * getView.
     */
    private View.OnClickListener checkListener = new AgingItemClickListener(this);
    private View.OnClickListener timeListener = new ItemClickListener(this);

    public AgingSettingsAdapter(final Context context, final AutoAgingItemList list, PromptDialog promptDialog) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        agingList = list;
        this.promptDialog = promptDialog;
    }

    @Override
    public int getCount() {
        return agingList.getItemCount();
    }

    @Override
    public Object getItem(final int position) {
        return agingList.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final AgingItem item = (AgingItem) getItem(position);
        AgingItemHolder holder;

        // A new row is inflated and its views are stored in a holder kept as the row's tag; a
        // recycled row reuses that holder, so the id lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.auto_aging_settings_item, null);
            holder = new AgingItemHolder(this);
            holder.panel = convertView.findViewById(R.id.autoAgingSettingsPanel);
            holder.text = (TextView) convertView.findViewById(R.id.autoAgingSettingsText);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.autoAgingSettingsCheck);
            holder.toggle = (ToggleButton) convertView.findViewById(R.id.autoAgingSettingsToggle);
            holder.timeText = (TextView) convertView.findViewById(R.id.autoAgingSettingsTime);
            convertView.setTag(holder);
        } else {
            holder = (AgingItemHolder) convertView.getTag();
        }

        // A null item returns the row without rebinding any of its views.
        if (item == null) {
            Logger.error("IdsOptionsMenuSettingsAdapter", "getView, item is null, so return");
            return convertView;
        }

        // Tags are set on every bind because a recycled view may still carry the position of the
        // row it last showed.
        holder.checkBox.setTag(position);
        holder.toggle.setTag(position);
        holder.timeText.setTag(position);

        holder.checkBox.setOnClickListener(checkListener);
        holder.toggle.setOnClickListener(checkListener);
        holder.timeText.setOnClickListener(timeListener);

        final boolean enabled = item.isEnabled();
        holder.text.setText(item.getTitle());
        holder.checkBox.setChecked(enabled);

        // INVISIBLE, unlike GONE, keeps the toggle's space in the row layout.
        if (item.hasBothTitles()) {
            holder.toggle.setVisibility(View.VISIBLE);
            holder.toggle.setTextOn(item.getToggleTitle(true));
            holder.toggle.setTextOff(item.getToggleTitle(false));
        } else {
            holder.toggle.setVisibility(View.INVISIBLE);
        }

        // Disabled items hide the whole panel with GONE; the toggle's checked state is updated
        // only for enabled items that have both titles.
        if (enabled) {
            holder.panel.setVisibility(View.VISIBLE);
            if (item.hasBothTitles()) {
                holder.toggle.setChecked(item.isToggled());
            }
            // Duration is stored in milliseconds and shown in seconds.
            long time = item.getDuration();
            // Negative durations are shown unconverted: 30000 ms shows as 30, while -1 shows as
            // -1.
            if (time >= 0) {
                time = time / 1000L;
            }
            holder.timeText.setText(String.valueOf(time));
        } else {
            holder.panel.setVisibility(View.GONE);

        }

        return convertView;
    }

}
