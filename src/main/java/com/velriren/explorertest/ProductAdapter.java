/*
 * Supplies the production categories to the list, one row per group. Each row shows a fixed name
 * for the first four positions, the first case's test count and a status word. Rows are reused
 * through a CategoryViewHolder stored as the view's tag, so the three text views are looked up
 * only when a row is first inflated.
 */
package com.velriren.explorertest;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.aging2.IdRes;
import app.aging2.LayoutRes;
import app.aging2.TestCaseGroup;

import com.velriren.mms.TestInfo;

import java.util.ArrayList;

class ProductAdapter extends BaseAdapter {
    final ProductActivity activity;

    ProductAdapter(ProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The activity's list is read on every call, so notifyDataSetChanged shows the status
        // changes the activity has made.
        return activity.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false, because the list attaches the returned row itself.
            convertView = LayoutInflater.from(activity).inflate(LayoutRes.item_procuct_test, parent, false);
            holder = new CategoryViewHolder(this);
            holder.categoryView = convertView.findViewById(IdRes.item_test_category);
            holder.timesView = convertView.findViewById(IdRes.item_test_times);
            holder.resultView = convertView.findViewById(IdRes.item_test_result);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }
        // Positions above 3 get no name here, so a reused row keeps whatever name it showed last.
        switch (position) {
            case 0:
                holder.categoryView.setText("boot");
                break;
            case 1:
                holder.categoryView.setText("sdio");
                break;
            case 2:
                holder.categoryView.setText("ddr");
                break;
            case 3:
                holder.categoryView.setText("isp");
                break;
        }
        TestCaseGroup testCaseGroup = (TestCaseGroup) activity.categories.get(position);
        ArrayList<TestInfo> testInfos = testCaseGroup.testInfos;
        // The count comes from the first case only; a group with no cases shows 0.
        if (!testInfos.isEmpty()) {
            holder.timesView.setText("" + testInfos.get(0).testTimes);
        } else {
            holder.timesView.setText("0");
        }
        // Status codes: 0 success, 1 and 2 fail, 3 testing, 4 stop. For -1 the result view is
        // hidden.
        if (testCaseGroup.selectedIndex != -1) {
            holder.resultView.setVisibility(View.VISIBLE);
            switch (testCaseGroup.selectedIndex) {
                case 0:
                    holder.resultView.setText("success");
                    break;
                case 1:
                case 2:
                    holder.resultView.setText("fail");
                    break;
                case 3:
                    holder.resultView.setText("testing");
                    break;
                case 4:
                    holder.resultView.setText("stop");
                    break;
                default:
                    holder.resultView.setText("unkonwn");
                    break;
            }
        } else {
            // INVISIBLE keeps the space for the result view, so the row layout does not shift when
            // a status appears.
            holder.resultView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
