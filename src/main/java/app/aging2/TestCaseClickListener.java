/*
 * One click handler shared by a row's views: the Integer tag gives the row position, and the view
 * id chooses between running the test, toggling the checked flag or opening the times dialog.
 */
package app.aging2;

import android.view.View;

class TestCaseClickListener implements View.OnClickListener {

    final AgingTestAdapter adapter;

    TestCaseClickListener(AgingTestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // 检查有没有值
        if (obj == null || !(obj instanceof Integer)) {
            return;
        }
        int position = (Integer) obj;
        int id = v.getId();
        if (id == IdRes.item_test_run) {
            adapter.listener.onRun(position);
        } else if (id == IdRes.item_test_cb) {
            // Only the adapter's array is flipped here; the CheckBox toggles its own display on
            // click.
            adapter.checked[position] = !adapter.checked[position];
        } else if (id == IdRes.item_test_times) {
            adapter.showSetTimesDialog(position);
        }
    }

}
