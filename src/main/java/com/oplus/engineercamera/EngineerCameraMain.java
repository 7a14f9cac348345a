/*
 * Main test screen. onCreate builds six tabs, each pairing a title with a fragment. It adds every
 * fragment, hidden, to the viewpager container in one transaction and executes it at once. It then
 * installs TabPagerAdapter and opens the second tab. Permission handling matches the launcher
 * activity: a warning dialog, a request, or a finish after denial. Here, though, having every
 * permission only initializes Camera2Characteristics and dismisses the dialog.
 */
package com.oplus.engineercamera;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.camera.Camera2Characteristics;
import app.camera.CameraPermissionHelper;
import app.camera.ui.PermissionWarningDialog;
import app.log.Logger;
import camera.engineer.AfterSaleTestFragment;
import camera.engineer.AgingTestFragment;
import camera.engineer.AssistLineTestFragment;
import camera.engineer.OtherInformationFragment;
import camera.engineer.ProductLineTestFragment;

/**
 * the main UI of this test tool. we use the fragment to show this UI.
 */
public class EngineerCameraMain extends Activity {
    private static final String TAG = "EngineerCameraMain";

    /**
     * Package-private raw list of TabEntry. Insertion order sets each fragment's tag.
     */
    final List fragmentItems = new ArrayList();
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Only records the result of the last permission check in onResume.
     */
    private boolean mmiMode = false;
    private PermissionWarningDialog testController = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.engineercamera_main);

        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        this.fragmentItems.add(new TabEntry(R.string.camera_aging_fragment, new AgingTestFragment()));
        this.fragmentItems.add(new TabEntry(R.string.camera_product_line_fragment, new ProductLineTestFragment()));
        this.fragmentItems.add(new TabEntry(R.string.camera_after_sale_fragment, new AfterSaleTestFragment()));
        this.fragmentItems.add(new TabEntry(R.string.camera_state_verify_fragment, new CameraStateVerifyFragment()));
        this.fragmentItems.add(new TabEntry(R.string.camera_assist_line_fragment, new AssistLineTestFragment()));
        this.fragmentItems.add(new TabEntry(R.string.camera_other_information_fragment, new OtherInformationFragment()));

        for (int i = 0; i < this.fragmentItems.size(); ++i) {
            // Each fragment is tagged with its index as a string; for example,
            // AfterSaleTestFragment gets "2".
            transaction.add(R.id.viewpager, ((TabEntry) this.fragmentItems.get(i)).fragment, String.valueOf(i));
            transaction.hide(((TabEntry) this.fragmentItems.get(i)).fragment);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pagertitle);
        tabStrip.setTabIndicatorColorResource(android.R.color.holo_blue_light);

        ViewPager.LayoutParams myLayout = (ViewPager.LayoutParams) tabStrip.getLayoutParams();
        // isDecor keeps the tab strip as a ViewPager decoration instead of treating it as a page.
        myLayout.isDecor = true;
        // Executing the pending transaction right away attaches the fragments before the adapter
        // is created below.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        this.pagerAdapter = new TabPagerAdapter(this);
        viewPager.setAdapter(this.pagerAdapter);
        // Index 1 is the product line tab, the second entry added. The change is animated.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.testController != null) {
            this.testController.cancel();
            this.testController = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permanent denial shows the warning dialog. Otherwise any ungranted result finishes the
        // activity.
        if (CameraPermissionHelper.isPermanentlyDenied(this) ) {
            if (this.testController == null) {
                this.testController = new PermissionWarningDialog(this);
            }
            this.testController.show();
        } else {
            if (CameraPermissionHelper.anyUngranted(grantResults)) {
                Logger.debug(TAG, "onRequestPermissionsResult, user deny permission, so finish");
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.pagerAdapter != null) {
            // Refreshed on every resume so the pages are rebuilt from the current state.
            this.pagerAdapter.notifyDataSetChanged();
        }

        mmiMode = CameraPermissionHelper.hasAllPermissions(this);
        if (mmiMode) {
            Camera2Characteristics.initialize(this);
            if (this.testController != null) {
                this.testController.cancel();
                this.testController = null;
            }

        } else if (!CameraPermissionHelper.showPrivacyPolicyAlertDialog(this)) {
            boolean needPermissionsDialog = CameraPermissionHelper.isPermanentlyDenied(this);
            if (needPermissionsDialog) {
                if (this.testController == null) {
                    this.testController = new PermissionWarningDialog(this);
                }
                this.testController.show();
            } else {
                CameraPermissionHelper.requestUngrantedPermissions(this);
            }
        }
    }
}
