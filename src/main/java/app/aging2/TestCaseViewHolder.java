/*
 * Caches a test-case row's checkbox, category, times, result and run-button views. They are looked
 * up once by id when the holder is created, so binding a recycled row skips findViewById.
 */
package app.aging2;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class TestCaseViewHolder extends RecyclerView.ViewHolder {

    CheckBox checkBox;
    TextView categoryView;
    TextView timesView;
    TextView resultView;
    Button runButton;

    public TestCaseViewHolder(AgingTestAdapter adapter, View itemView) {
        super(itemView);
        categoryView = (TextView) itemView.findViewById(IdRes.item_test_category);
        checkBox = (CheckBox) itemView.findViewById(IdRes.item_test_cb);
        timesView = (TextView) itemView.findViewById(IdRes.item_test_times);
        resultView = (TextView) itemView.findViewById(IdRes.item_test_result);
        runButton = (Button) itemView.findViewById(IdRes.item_test_run);
    }

}
