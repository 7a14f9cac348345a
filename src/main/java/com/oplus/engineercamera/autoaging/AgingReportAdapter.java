/*
 * Builds the report list for ShowAgingReportActivity: one group per AgingConfig in the list it is
 * given, and child rows under each group for the test stages. The group row shows the camera name
 * and an overall pass or fail. Each child row shows one stage's title, total and failed counts,
 * and a verdict. Both the child count and the child binding read the activity's autoAgingMode on
 * every call. Outside motor mode a group has three children (preview, capture, video). In motor
 * mode it has one child, which getChildView redirects to the focus stage. Rows are inflated once,
 * reused through convertView, and all their texts are rewritten on each bind.
 */
package com.oplus.engineercamera.autoaging;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.aging.AgingConfig;
import com.oplus.engineercamera.R;
import app.log.Logger;

import java.util.ArrayList;

/**
 * Aging Report Adapter for ShowAgingReportActivity
 */
class AgingReportAdapter extends BaseExpandableListAdapter {

    /**
     * Read on every bind for autoAgingMode and for string resources, so a mode change affects the
     * next rows that are bound.
     */
    final ShowAgingReportActivity activity;
    private Context context;
    /**
     * Kept as given rather than copied, and untyped. Each element is cast to AgingConfig, and a
     * null element makes both view methods return null instead of a row.
     */
    private ArrayList agingItems;
    private LayoutInflater inflater;

    AgingReportAdapter(ShowAgingReportActivity activity, Context context, ArrayList data) {
        this.activity = activity;
        this.context = context;
        this.agingItems = data;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children have no backing object of their own. A row is built from the group's
        // AgingConfig plus the child position.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Builds one result row: stage title, total and failed counts, and a red fail or
     * green pass verdict.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                       View convertView, ViewGroup parent) {
        Logger.info("ShowAgingReportActivity", "getChildView, groupPosition: " + groupPosition +
                ", childPosition: " + childPosition);

        // in motor mode the only child shown is the focus result
        if ("motor".equals(activity.autoAgingMode)) {
            // Positions 0 to 2 select preview, capture and video. The single motor child arrives
            // as position 0 and is rewritten to 3, which selects the focus case.
            childPosition = 3;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.aging_report_item_layout, parent, false);
        }
        TextView item_title = (TextView) convertView.findViewById(R.id.item_title);

        TextView item_summary = (TextView) convertView.findViewById(
                R.id.item_summary);

        TextView item_content = (TextView) convertView
                .findViewById(R.id.item_content);

        // All children of a group read the same AgingConfig. The child position only decides which
        // stage's getters are used.
        AgingConfig childData = (AgingConfig) agingItems.get(groupPosition);

        String title = null, summary = null, actions = null;
        // enable starts at 0, so a position that matches no case is shown in red with the fail
        // styling and null title and summary.
        int enable = 0;

        if (childData == null) {
            Logger.error("ShowAgingReportActivity", "getChildView, childData is null");
            return null;
        }

        switch (childPosition) {
            case 0:

                title = activity.getResources().getString(R.string.camera_preview);
                // Each summary fills both placeholders with the stage's total and failed counts,
                // for example preview total count 500 and preview fail count 2.
                summary = activity.getString(R.string.camera_aging_result_detail, String.valueOf(childData
                        .getPreviewTotalCount()), String.valueOf(childData.getPreviewFailCount()));
                enable = childData.getPreviewResult();
                actions = childData.getPreviewFailTime();
                break;
            case 1:

                title = activity.getResources().getString(R.string.camera_capture);
                summary = activity.getString(R.string.camera_aging_result_detail, String.valueOf(childData
                        .getCaptureTotalCount()), String.valueOf(childData.getCaptureFailCount()));
                enable = childData.getCaptureResult();
                actions = childData.getCaptureFailTime();

                break;
            case 2:

                title = activity.getResources().getString(R.string.camera_video);
                summary = activity.getString(R.string.camera_aging_result_detail, String.valueOf(childData
                        .getVideoTotalCount()), String.valueOf(childData.getVideoFailCount()));
                enable = childData.getVideoResult();
                actions = childData.getVideoFailTime();

                break;
            case 3:

                title = activity.getResources().getString(R.string.camera_focus);
                summary = activity.getString(R.string.camera_aging_result_detail, String.valueOf(childData
                        .getFocusTotalCount()), String.valueOf(childData.getFocusFailCount()));
                enable = childData.getFocusResult();
                actions = childData.getFocusFailTime();

                break;
            // With the counts from getChildrenCount plus the motor remap, positions reaching this
            // switch are 0 to 3.
            default:
                actions = "";
                break;
        }

        item_title.setText(title);

        item_summary.setText(summary);

        // A failure text is the explorer status reason, a space, then the stage's fail time, for
        // example the data error text followed by the preview fail time.
        String content;
        //enable: 0-fail, otherwise pass
        if (enable==0){
            item_content.setTextColor(Color.RED);
            // explorer status: 1-data error, 2-AP error, 3-blurred screen
            if (1==childData.getExplorerStatus()){
                // DataError
                content = activity.getString(R.string.explorer_data_error)+" "+actions;
            } else if (2==childData.getExplorerStatus()){
                // AP error
                content = activity.getString(R.string.explorer_ap_error)+" "+actions;
            } else if (3==childData.getExplorerStatus()){
                // Blurred
                content = activity.getString(R.string.explorer_blurred_screen_error)+" "+actions;
            } else {
                // An explorer status outside 1-3 gives the plain fail text without the fail time.
                content = activity.getResources().getString(R.string.fail);
            }
        }else{
            // Any nonzero result counts as pass here, for example 1 or 2.
            item_content.setTextColor(Color.GREEN);
            content = activity.getResources().getString(R.string.pass);
        }

        item_content.setText(content);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This count must agree with the remap in getChildView. The three non-motor children cover
        // positions 0 to 2 and leave focus out, while the one motor child becomes focus.
        return !"motor".equals(activity.autoAgingMode) ? 3 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the raw AgingConfig for the group, unlike getChild, which returns null.
        return agingItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return agingItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                       View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.aging_report_item_group_layout, parent, false);
        }

        TextView group_title = (TextView) convertView
                .findViewById(R.id.group_title);

        TextView group_content = (TextView) convertView
                .findViewById(R.id.group_content);

        AgingConfig groupData = (AgingConfig) agingItems.get(groupPosition);

        if (groupData == null) {
            return null;
        }

        group_title.setText(groupData.getCameraName());
        // The group passes only when all four stage results equal exactly 1, focus included, even
        // though non-motor groups show no focus child. A result of 2 therefore gives a green child
        // row under a red group.
        boolean success = (1 == groupData.getPreviewResult() &&
                1 == groupData.getCaptureResult() &&
                1 == groupData.getVideoResult() &&
                1 == groupData.getFocusResult());
        if (success) {
            group_content.setTextColor(Color.GREEN);
            group_content.setText(activity.getResources().getString(R.string.pass));
        } else {
            group_content.setTextColor(Color.RED);
            group_content.setText(activity.getResources().getString(R.string.fail));
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
