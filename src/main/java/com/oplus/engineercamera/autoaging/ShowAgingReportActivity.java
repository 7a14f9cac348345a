/*
 * Shows the aging report for the mode named in the "auto_aging_mode" extra. Summary rows go in a
 * flat list, and detail groups go in an expandable list with every group expanded. Both sets are
 * loaded through ReportResultParser. A JSON error leaves the detail list without an adapter. The
 * activity also asks to dismiss the keyguard when resumed and consumes the Home key.
 */
package com.oplus.engineercamera.autoaging;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.oplus.engineercamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.aging.ReportResultParser;
import app.log.Logger;

/**
 * Aging report.
 */
public class ShowAgingReportActivity extends Activity {
    private static final String TAG = "ShowAgingReportActivity";
    private AgingReportAdapter reportAdapter = null;
    private ExpandableListView expandableListView = null;
    private ListView listView = null;
    private List reportItems = null;
    String autoAgingMode = null;

    @Override
    public void onBackPressed() {
        Logger.info(TAG, "onBackPressed");
        finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_aging_report);
        this.listView = (ListView) findViewById(R.id.list_view);
        // An empty list is set first so the summary adapter still gets a non-null list if loading
        // throws.
        this.reportItems = new ArrayList();
        this.expandableListView = (ExpandableListView) findViewById(R.id.expand_listview);

        ArrayList reportData;
        try {
            this.autoAgingMode = getIntent().getStringExtra("auto_aging_mode");
            this.reportItems = ReportResultParser.loadAgingComprehensiveData(this.autoAgingMode);
            reportData = ReportResultParser.loadReportItems(this.autoAgingMode);
        } catch (JSONException jsonException) {
            Logger.error(TAG, "onCreate, loadAgingReport error: " + jsonException.getMessage());
            reportData = null;
        }

        // The summary list is filled before the detail check, so it shows even when detail data is
        // missing.
        ReportItemAdapter itemAdapter = new ReportItemAdapter(this, this, this.reportItems);
        this.listView.setAdapter(itemAdapter);
        // Null or empty detail data returns with no adapter set on the expandable list.
        if (reportData == null || reportData.size() < 1) {
            Logger.error(TAG, "onCreate, load aging report failed");
            return;
        }

        this.reportAdapter = new AgingReportAdapter(this, this, reportData);
        this.expandableListView.setAdapter(this.reportAdapter);
        if (!this.reportAdapter.isEmpty()) {
            // Every group is expanded so all detail is visible without tapping.
            for (int i = 0; i < this.reportAdapter.getGroupCount(); i++) {
                this.expandableListView.expandGroup(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The view and adapter references are cleared when the activity is destroyed.
        this.expandableListView = null;
        this.reportAdapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ignore home key
        if (KeyEvent.KEYCODE_HOME == event.getKeyCode() && !isFinishing()) {
            // Returning true consumes the key; once finishing, the key goes to default handling.
            Logger.info(TAG, "onKeyDown, ignore home key");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyguardManager manager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (manager != null) {
            // Asks the system to dismiss the lock screen so the report is visible; the null
            // callback means no result is delivered.
            manager.requestDismissKeyguard(this, null);
        }
    }
}
