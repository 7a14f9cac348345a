/*
 * Routes clicks from the select-all and select-none buttons to the matching method on the camera
 * aging ids options menu; clicks from any other view id do nothing.
 */
package com.oplus.engineercamera.autoaging;

import android.view.View;

import com.oplus.engineercamera.R;

class SelectAllNoneClickListener implements View.OnClickListener {
    final CameraAgingIdsOptionsMenu menu;

    SelectAllNoneClickListener(CameraAgingIdsOptionsMenu cameraAgingIdsOptionsMenu) {
        this.menu = cameraAgingIdsOptionsMenu;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.autoagingSettingsSelectAll) {
            this.menu.selectAll();
        } else if (id == R.id.autoagingSettingsSelectNone) {
            this.menu.selectNone();
        }
    }
}
