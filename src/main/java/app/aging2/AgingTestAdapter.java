/*
 * Displays aging test groups in a RecyclerView, one row per group, with a category label, a times
 * value, a check box, a run button and a result text. Check state is kept in a boolean array
 * indexed like the items list, with every entry true at the start. Row clicks all go to one shared
 * TestCaseClickListener, and the times dialog is built on first use and then reused. The running
 * and locked flags only change the run buttons when rows are next bound.
 */
package app.aging2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velriren.mms.TestInfo;

import java.util.ArrayList;

public class AgingTestAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList items;
    /**
     * Sized to the items list at construction, so its indices match row positions only while that
     * list keeps its size.
     */
    boolean[] checked;
    /**
     * One listener serves every row; each view's tag, set during binding, tells it which position
     * was clicked.
     */
    View.OnClickListener clickListener = new TestCaseClickListener(this);
    private boolean locked = false;
    private boolean running = false;
    RunListener listener;
    private PromptDialog dialog;
    private TestTimesEditor dialogListener;

    public AgingTestAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); ++i) {
            checked[i] = true;
        }
    }

    /**
     * Does nothing while locked. The dialog and its editor are created once, and only the position
     * changes per call, so the editor acts on the row most recently requested.
     */
    final void showSetTimesDialog(int position) {
        if (locked) return;
        if (dialog == null) {
            dialog = new PromptDialog(context);
            String title = context.getString(StringRes.set_times);
            dialog.setTitle(title);

            dialogListener = new TestTimesEditor(this);
            dialog.setListener(dialogListener);
        }
        dialogListener.setPosition(position);
        dialog.show();
    }

    /**
     * Returns the adapter's own array, so a caller's writes show up on the next bind.
     */
    public boolean[] getChecked() {
        return checked;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Sets every flag, then redraws all rows so the check boxes follow.
     */
    public void setAllChecked(boolean checked) {
        for (int i = 0; i < items.size(); ++i) {
            this.checked[i] = checked;
        }
        notifyDataSetChanged();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setListener(RunListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the flag; the run buttons change after the caller triggers a rebind.
     */
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TestCaseViewHolder h = (TestCaseViewHolder) holder;
        // Only positions 0 to 3 get a label here; a later position keeps whatever text its
        // recycled view already had.
        switch (position) {
            case 0:
                h.categoryView.setText("boot");
                break;
            case 1:
                h.categoryView.setText("sdio");
                break;
            case 2:
                h.categoryView.setText("ddr");
                break;
            case 3:
                h.categoryView.setText("isp");
                break;
        }
        TestCaseGroup group = (TestCaseGroup) items.get(position);
        ArrayList<TestInfo> list = group.testInfos;
        // For example, if the group's first TestInfo has testTimes 50, the row shows "50"; an
        // empty group shows "0".
        if (!list.isEmpty()) {
            h.timesView.setText(list.get(0).testTimes + "");
        } else {
            h.timesView.setText("0");
        }
        h.checkBox.setTag(position);
        h.timesView.setTag(position);
        h.runButton.setTag(position);
        h.checkBox.setOnClickListener(clickListener);
        h.timesView.setOnClickListener(clickListener);
        h.runButton.setOnClickListener(clickListener);
        // The run button is usable only when no run is in progress and the adapter is unlocked.
        if (!running && !locked) {
            h.runButton.setEnabled(true);
            h.runButton.setClickable(true);
        } else {
            h.runButton.setEnabled(false);
            h.runButton.setClickable(false);
        }
        h.checkBox.setChecked(checked[position]);
        // -1 means no result to show yet
        if (group.selectedIndex != -1) {
            h.resultView.setVisibility(View.VISIBLE);
            // Index 0 maps to success, 1 or 2 to fail, 3 to testing, 4 to stop, and any other
            // value falls through to the default text.
            switch (group.selectedIndex) {
                case 0:
                    h.resultView.setText("success");
                    break;
                case 1:
                case 2:
                    h.resultView.setText("fail");
                    break;
                case 4:
                    h.resultView.setText("stop");
                    break;
                case 3:
                    h.resultView.setText("testing");
                    break;
                default:
                    h.resultView.setText("unkonwn");
                    break;
            }
        } else {
            // INVISIBLE keeps the result view's space, so the row layout does not shift between
            // states.
            h.resultView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed for layout parameters only; RecyclerView attaches the view itself.
        View view = inflater.inflate(LayoutRes.item_aging_test, parent, false);
        return new TestCaseViewHolder(this, view);
    }
}
