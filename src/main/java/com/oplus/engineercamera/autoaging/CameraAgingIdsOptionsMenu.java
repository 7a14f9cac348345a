/*
 * Edits the item selection, total duration and cycle count for one aging mode. onCreate loads the
 * mode's item list from AgingListManager, then takes item states and numbers either from a
 * settings JSON extra or from per-mode preferences. It shows the list with a duration picker and
 * buttons that enable or disable every item. Menu item 2 opens CameraAgingCommonSettings; the
 * values it returns replace the numbers and are stored in preferences only when no settings JSON
 * was passed. With a settings JSON, back navigation returns the updated JSON with the item id as
 * the result code.
 */
package com.oplus.engineercamera.autoaging;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.oplus.engineercamera.R;

import app.aging.AgingItem;
import app.aging.AgingItemJson;
import app.aging.AgingListManager;
import app.aging.AutoAgingItemList;
import app.aging.AgingSettingsAdapter;
import app.aging.PromptDialog;
import app.aging.PromptInputHandler;
import camera.engineer.AgingPreferences;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraAgingIdsOptionsMenu extends Activity {

    private AgingPreferences prefsHelper;

    /**
     * Created once in onCreate; onActivityResult stages writes on it and applies them.
     */
    private SharedPreferences.Editor prefsEditor;

    private AutoAgingItemList agingItems = null;
    private ListView listView = null;
    private PromptDialog durationPicker = null;
    /**
     * Receives input from the duration picker that the list adapter uses.
     */
    private PromptInputHandler itemSettings = new PromptInputHandler();
    private int totalTime = 0;
    private int targetTimes = 0;
    private boolean explorerCamera = false;
    private String agingMode = null;
    /**
     * When this is non-null, changes go back to the caller through the result intent, not into
     * preferences.
     */
    private JSONObject settingJson;
    private View.OnClickListener selectClickListener = new SelectAllNoneClickListener(this);

    /**
     * Read from the intent only together with a non-empty settings JSON, and echoed back unchanged
     * in onBackPressed.
     */
    private int itemPosition;
    private String itemName;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.autoaging_test_settings);
        setContentView(R.layout.auto_aging_settings);
        agingMode = this.getIntent().getStringExtra("auto_aging_mode");
        if (this.getIntent().hasExtra("aging_item_setting")) {
            try {
                String itemSettingsJson = this.getIntent().getStringExtra("aging_item_setting");
                if (!TextUtils.isEmpty(itemSettingsJson)) {
                    Log.i("CameraAgingIdsOptionsMenu","agingItemSettingContent = "+itemSettingsJson);
                    this.settingJson = new JSONObject(itemSettingsJson);
                    // The JSON's mode takes precedence over the auto_aging_mode extra, as in
                    // AutoAgingActivity.
                    this.agingMode = AgingItemJson.getAutoAgingMode(settingJson);
                    if ("explorer_camera".equals(this.agingMode)) {
                        this.explorerCamera = true;
                    }
                    itemPosition = this.getIntent().getIntExtra("aging_item_position", 0);
                    itemName = this.getIntent().getStringExtra("aging_item_name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prefsHelper = new AgingPreferences(CameraAgingIdsOptionsMenu.this);
        SharedPreferences sp = prefsHelper.getPreferences();
        prefsEditor = sp.edit();
        // Any mode other than the six listed leaves agingItems null.
        if ("portrait".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.portraitaginglist);
        } else if ("common".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.autoaginglist);
        } else if ("background".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.camera_background_autoaging_list);
        } else if ("fullsize".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.fullsize_aging_list);
        } else if ("explorer_camera".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.explorer_camera_aging_list);
            explorerCamera = true;
        } else if ("motor".equals(agingMode)) {
            agingItems = AgingListManager.getInstance()
                    .getAgingList(this, R.xml.motor_aging_list);
        }
        if (this.settingJson != null) {
            // The list is reloaded before the JSON states are applied, so items that the array
            // does not mention keep their freshly loaded state.
            this.agingItems.reload();
            JSONArray array = AgingItemJson.getItemsSetting(this.settingJson);
            if (array != null) {
                this.agingItems.loadStateFromJson(array);
            }
            // Explorer mode defaults to 60 minutes and 2 cycles, and every other mode to 30 and
            // 10.
            totalTime = AgingItemJson.getTotalDuration(settingJson,(explorerCamera ? 60 : 30));
            targetTimes = AgingItemJson.getCycleTimes(settingJson,(explorerCamera ? 2 : 10));
        } else {
            loadDefaults(prefsHelper.getPreferences());
        }

        durationPicker = new PromptDialog(this);
        durationPicker.setCallback(itemSettings);
        durationPicker.setDialogTitleRes(R.string.autoaging_test_settings_set_duration);
        listView = (ListView) this.findViewById(R.id.autoagingSettingsList);
        // The adapter shares the same item objects that selectAll, selectNone and saveToJson use.
        listView.setAdapter(new AgingSettingsAdapter(this, agingItems, durationPicker));
        this.findViewById(R.id.autoagingSettingsSelectAll).setOnClickListener(selectClickListener);
        this.findViewById(R.id.autoagingSettingsSelectNone).setOnClickListener(selectClickListener);
    }

    /**
     * The keys here must match those written in onActivityResult, including the background repeat
     * key, or saved values would not be read back.
     */
    private void loadDefaults(SharedPreferences config) {
        if ("portrait".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_portrait_total_time", 30);
            targetTimes = config.getInt("camera_aging_portrait_repeat_times", 10);
        } else if ("common".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_common_total_time", 30);
            targetTimes = config.getInt("camera_aging_common_repeat_times", 10);
        } else if ("fullsize".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_fullsize_total_time", 30);
            targetTimes = config.getInt("camera_aging_fullsize_repeat_times", 10);
        } else if ("explorer_camera".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_explorer_total_time", 60);
            targetTimes = config.getInt("camera_aging_explorer_repeat_times", 2);
        } else if ("background".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_background_total_time", 30);
            targetTimes = config.getInt("camera_aging_backgroudn_repeat_times", 10);
        } else if ("motor".equals(agingMode)) {
            totalTime = config.getInt("camera_aging_focus_total_time", 30);
            targetTimes = config.getInt("camera_aging_focus_repeat_times", 10);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 2 here is the id matched in onOptionsItemSelected.
        menu.add(0, 2, 0, this.getResources().getString(R.string.camera_aging_test_settings_title));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 2:
                // Sends the current numbers and the explorer flag so that the settings screen
                // opens with the same values and defaults; the result comes back under request
                // code 0.
                ComponentName name = new ComponentName(this.getPackageName(), CameraAgingCommonSettings.class.getName());
                Intent intent = new Intent();
                intent.putExtra("TotalTime", totalTime);
                intent.putExtra("TargetTimes", targetTimes);
                intent.putExtra("explorer_camera", explorerCamera);
                intent.setComponent(name);
                startActivityForResult(intent, 0);
                break;

        }
        return true;
    }

    final void selectAll() {
        // Changes the shared items in place; invalidateViews redraws the rows to show the new
        // state.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            AgingItem item = (AgingItem) listView.getAdapter().getItem(i);
            if (item != null) {
                item.setEnabled(true);
            }
        }
        listView.invalidateViews();
    }

    final void selectNone() {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            AgingItem item = (AgingItem) listView.getAdapter().getItem(i);
            if (item != null) {
                item.setEnabled(false);
            }
        }
        listView.invalidateViews();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Reads the extras whatever the result code, because CameraAgingCommonSettings returns
        // them with RESULT_CANCELED; missing extras fall back to the mode defaults.
        totalTime = data.getIntExtra("TotalTime", explorerCamera ? 60 : 30);
        targetTimes = data.getIntExtra("TargetTimes", explorerCamera ? 2 : 10);
        Logger.debug("CameraAgingIdsOptionsMenu", "onActivityResult,  total time: " + totalTime +
                ", repeat times: " + targetTimes);
        // Values are persisted only without a settings JSON; otherwise they reach the caller
        // through onBackPressed.
        if (this.settingJson == null) {
            if ("portrait".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_portrait_total_time", totalTime);
                prefsEditor.putInt("camera_aging_portrait_repeat_times", targetTimes);
            } else if ("common".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_common_total_time", totalTime);
                prefsEditor.putInt("camera_aging_common_repeat_times", targetTimes);
            } else if ("background".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_background_total_time", totalTime);
                prefsEditor.putInt("camera_aging_backgroudn_repeat_times", targetTimes);
            } else if ("fullsize".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_fullsize_total_time", totalTime);
                prefsEditor.putInt("camera_aging_fullsize_repeat_times", targetTimes);
            } else if ("explorer_camera".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_explorer_total_time", totalTime);
                prefsEditor.putInt("camera_aging_explorer_repeat_times", targetTimes);
            } else if ("motor".equals(agingMode)) {
                prefsEditor.putInt("camera_aging_focus_total_time", totalTime);
                prefsEditor.putInt("camera_aging_focus_repeat_times", targetTimes);
            }
            // apply() writes asynchronously, while the new values are already held in the fields.
            prefsEditor.apply();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a settings JSON no result is set, so the caller sees the platform default for a
        // finished activity.
        if (this.settingJson != null) {
            Intent intent = new Intent();
            int agingItemId = AgingItemJson.getAgingItemId(settingJson);
            AgingItemJson.putTotalDuration(this.settingJson, this.totalTime);
            AgingItemJson.putCycleTimes(this.settingJson, this.targetTimes);

            AgingItemJson.putItemsSetting(this.settingJson, this.agingItems.saveToJson());
            String itemSettingContent = this.settingJson.toString();
            if (!TextUtils.isEmpty(itemSettingContent)) {
                intent.putExtra("aging_item_setting", itemSettingContent);
            }
            intent.putExtra("aging_item_position", itemPosition);
            intent.putExtra("aging_item_name", itemName);
            // The item id taken from the JSON is used as the result code, so the caller can tell
            // which item was edited.
            setResult(agingItemId, intent);
        }
        // super.onBackPressed finishes the activity after the result has been set.
        super.onBackPressed();
    }
}
