/*
 * Runs a list of after-sale camera test items, each a preference whose intent launches a test
 * screen, and records on each item whether it passed, failed or is untested. onCreate loads one of
 * two preference sets and drops items whose ".support" config flag is off. On a fresh start it
 * resets every item and walks through them in batch mode. startNextItem launches an item for a
 * result, and onActivityResult or a pass/fail dialog records that result and moves to the next
 * index until the index runs past the end. The request code carries the item index, and
 * batchTestMode, which the listener classes share, decides whether a result advances the run or
 * only marks one item.
 */
package com.oplus.engineercamera.aftersale;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import app.camera.Camera2Characteristics;
import app.config.CameraConfig;
import com.oplus.engineercamera.R;
import com.oplus.engineercamera.ui.ImageOptionPreference;
import app.log.Logger;

public class CameraAfterSaleAutoTestActivity extends PreferenceActivity {
    private static final String TAG = "CameraAfterSaleAutoTestActivity";
    /**
     * Set from the launching intent; it picks the aging pretest item list and turns on the sensor
     * count check.
     */
    private boolean agingPretest = false;
    /**
     * True while items run one after another; package-visible so the dialog listeners and the
     * start runnable can read it. While it is true, taps on items are ignored.
     */
    boolean batchTestMode = false;
    /**
     * Set only by checkSensorCount; it stops StartTestRunnable from starting the batch while the
     * blocking dialog is up.
     */
    boolean sensorCountMismatch = false;
    /**
     * Pass/fail prompt for an unrecognized result code, kept so onDestroy can dismiss it.
     */
    private AlertDialog resultDialog = null;

    /**
     * Runs only in aging pretest and compares the item count, taken after unsupported items were
     * removed, with the number of physical camera ids. More items than sensors, e.g. 5 items on a
     * device reporting 4 ids, opens a non-cancelable dialog whose button and back key both finish
     * the activity.
     */
    private void checkSensorCount(PreferenceScreen preferenceScreen) {
        if (!agingPretest)
            return;
        if (preferenceScreen.getPreferenceCount() > Camera2Characteristics.getAllPhysicalIdCount()) {
            sensorCountMismatch = true;
            new AlertDialog.Builder(this)
                    .setOnKeyListener(new FinishOnKeyListener(this))
                    .setTitle(R.string.camera_check_sensor_number__dialog_title)
                    .setMessage(getString(R.string.camera_check_sensor_number_dialog_disc, Integer.valueOf(Camera2Characteristics.getAllPhysicalIdCount()), Integer.valueOf(preferenceScreen.getPreferenceCount())))
                    .setNegativeButton(R.string.camera_check_sensor_number_dialog_cancel, new FinishOnClickListener(this))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Marks every ImageOptionPreference as untested (option 0); other preference types are left
     * alone.
     */
    final void resetAllItems() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
            Preference preference = preferenceScreen.getPreference(i);
            if (preference instanceof ImageOptionPreference) {
                ((ImageOptionPreference)preference).setOptionValue(0);
            }
        }
    }

    /**
     * Launches the item at index. An index past the last item ends batch mode. If the item is not
     * an ImageOptionPreference, nothing starts, so the batch stops there and batchTestMode stays
     * true. An item whose intent is null or unresolvable is skipped and the next item runs.
     */
    final void startNextItem(int index) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        int preferenceCount = preferenceScreen.getPreferenceCount();
        Logger.debug(TAG, "startNextItem, index: " + index + ", preferenceCount: " + preferenceCount);
        // The index grows by one per finished item, so index == count means every item has had its
        // turn; clearing batchTestMode lets manual taps work again.
        if (index >= preferenceCount) {
            Logger.debug(TAG, "startNextItem, All Items Test Done");
            this.batchTestMode = false;
            return;
        }

        Preference preference = preferenceScreen.getPreference(index);
        if (preference instanceof ImageOptionPreference) {
            Intent intent = preference.getIntent();
            if (intent != null) {
                // A missing PackageManager counts as unresolvable, so the item is skipped by
                // recursing to index + 1.
                if (getPackageManager() == null || getPackageManager().resolveActivity(intent, 0) == null) {
                    Logger.debug(TAG, "startNextItem, target not found");
                    startNextItem(index + 1);
                } else {
                    Logger.debug(TAG, "startNextItem, target found");
                    intent.putExtra("EXTRA_MODEL_TEST", true);
                    // request code encodes the preference index
                    startActivityForResult(intent, index + 90000);
                }
            } else {
                startNextItem(index + 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Codes from 90000 up come from startNextItem or onPreferenceTreeClick; e.g. 90003 maps
        // back to item 3. Lower codes, including the 89999 fallback, go to the superclass.
        if (requestCode >= 90000) {
           int index =  requestCode - 90000;
           PreferenceScreen screen = getPreferenceScreen();
           // The item is looked up by index, so the screen's item order must be the same as when
           // the test was launched.
           ImageOptionPreference imageOptionPreference = (ImageOptionPreference)screen.getPreference(index);
           // 80001: pass, 80002: fail, otherwise ask the user
           if (80001 == resultCode) {
               imageOptionPreference.setOptionValue(1);
               // Outside batch mode only this item is marked; in batch mode control falls through
               // to start the next item.
               if (!batchTestMode) return;
           }
           else if (80002 == resultCode) {
               imageOptionPreference.setOptionValue(2);
               if (!batchTestMode) {
                   return;
               }
           }else {
               Logger.debug(TAG, "onActivityResult, check status");
               // The pass and fail listeners record the value and advance the batch themselves, so
               // this path returns without starting the next item.
               this.resultDialog = new AlertDialog.Builder(this)
                       .setTitle(R.string.confirm_dialog_title)
                       .setIcon(android.R.drawable.ic_dialog_info)
                       .setCancelable(false)
                       .setPositiveButton(R.string.pass, new PassClickListener(this, imageOptionPreference, index))
                       .setNegativeButton(R.string.fail, new FailClickListener(this, imageOptionPreference, index))
                       .show();
               return;
           }
           startNextItem(index + 1);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // If reading the extra throws, agingPretest stays false and the standard after-sale
            // list is loaded.
            agingPretest = getIntent().getBooleanExtra("camera_aging_pretest", false);
        } catch (Exception exception) {
            Logger.error(TAG, "onCreate, get intent extra error: " + exception);
        }
        addPreferencesFromResource(this.agingPretest ? R.xml.camera_aging_pretest : R.xml.camera_aftersale_auto_test);
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Walks backwards so that removing an item does not shift the indexes still to be visited.
        // An item is removed only if its key ends with ".support" and that config flag is false;
        // items without a key stay.
        for (int i = preferenceScreen.getPreferenceCount() - 1; i >= 0; i--) {
            Preference preference = preferenceScreen.getPreference(i);
            String key = preference.getKey();
            if (!TextUtils.isEmpty(key) && key.endsWith(".support") && !CameraConfig.getBoolean(key)) {
                preferenceScreen.removePreference(preference);
            }
        }
        // Runs after the removal so only supported items are counted against the sensors.
        checkSensorCount(preferenceScreen);
        // After recreation the saved batch flag is restored and no run is restarted; a pending
        // test result still arrives through onActivityResult with its index-based request code.
        if (bundle != null) {
            batchTestMode = bundle.getBoolean("KEY_CURRENT_BATCH_TEST_MODE", false);
            Logger.debug(TAG, "savedInstanceState mBatchTestMode: " + batchTestMode);
        } else {
            // A fresh start always begins a batch run. onCreate runs on the UI thread, so
            // runOnUiThread executes the runnable immediately instead of posting it.
            batchTestMode = true;
            runOnUiThread(new StartTestRunnable(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 restarts a full batch run and id 2 only clears results; both are handled in
        // onOptionsItemSelected.
        menu.add(0, 1, 0, "Batch Test Mode");
        menu.add(0, 2, 0, "Reset All");
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the pending pass/fail dialog from outliving the activity window.
        if (this.resultDialog != null && this.resultDialog.isShowing()) {
            this.resultDialog.dismiss();
            this.resultDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        // Id 1 forces batch mode, clears results and starts at item 0; id 2 only clears; any other
        // id goes to the superclass.
        int i = menuItem.getItemId();
        if (i != 1) {
            if (i != 2) {
                handled = super.onOptionsItemSelected(menuItem);
            } else {
                resetAllItems();
            }
        } else {
            this.batchTestMode = true;
            resetAllItems();
            startNextItem(0);
        }
        return handled;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // During a batch run every tap is consumed and ignored, so a manual launch cannot
        // interleave with the running sequence.
        if (this.batchTestMode) {
            Logger.debug(TAG, "onPreferenceTreeClick, ignore preference click, key: " + preference.getKey());
            return true;
        }
        Logger.debug(TAG, "onPreferenceTreeClick, key=" + preference.getKey());
        if (preference instanceof ImageOptionPreference) {
            Intent intent = preference.getIntent();
            if (intent != null)
                if (getPackageManager() == null || getPackageManager().resolveActivity(intent, 0) == null) {
                    Logger.debug(TAG, "onPreferenceTreeClick, target not found");
                } else {
                    Logger.debug(TAG, "onPreferenceTreeClick, target found");
                    // Finds the tapped item's position by key to build the same index-based
                    // request code as startNextItem. If no key matches, 89999 stays; it is below
                    // 90000, so its result goes to the superclass and marks nothing.
                    int requestCode = 89999;
                    for (int index = 0; index < preferenceScreen.getPreferenceCount(); index++) {
                        if (preference.getKey().equals(preferenceScreen.getPreference(index).getKey())) {
                            requestCode = index + 90000;
                            break;
                        }
                    }
                    intent.putExtra("EXTRA_MODEL_TEST", true);
                    startActivityForResult(intent, requestCode);
                }
            // ImageOptionPreference taps are always consumed, even when no activity was launched.
            return true;
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved so a recreated activity knows whether results should keep advancing the batch.
        bundle.putBoolean("KEY_CURRENT_BATCH_TEST_MODE", this.batchTestMode);
    }
}
