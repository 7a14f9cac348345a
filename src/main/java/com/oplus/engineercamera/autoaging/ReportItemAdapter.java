/*
 * Adapts a list of maps into report rows for a list view. Each row is inflated from the group
 * layout and shows the map's Tag entry as the title and its Value entry as the content. The
 * activity argument is not stored; only the context, the list and an inflater are kept.
 */
package com.oplus.engineercamera.autoaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oplus.engineercamera.R;

import java.util.HashMap;
import java.util.List;

class ReportItemAdapter extends BaseAdapter {
    private Context context = null;
    private android.view.LayoutInflater inflater = null;
    private List items = null;

    ReportItemAdapter(ShowAgingReportActivity showAgingReportActivity, Context context2, List list) {
        this.context = context2;
        this.items = list;
        this.inflater = (LayoutInflater) context2.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so every call inflates a new row.
        View inflate = this.inflater.inflate(R.layout.aging_report_item_group_layout, viewGroup, false);
        TextView textView = (TextView) inflate.findViewById(R.id.group_title);
        TextView textView2 = (TextView) inflate.findViewById(R.id.group_content);
        // Each element is cast to a HashMap whose Tag and Value entries are cast to String; a null
        // element makes the method return a null view.
        HashMap map = (HashMap) this.items.get(i);
        if (map != null) {
            textView.setText((String) map.get("Tag"));
            textView2.setText((String) map.get("Value"));
            return inflate;
        }
        return null;
    }
}
