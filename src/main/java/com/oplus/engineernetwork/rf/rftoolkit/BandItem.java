/*
 * Ties one band checkbox to its band name, technology index and support flag, and sets the box
 * from the static per-technology selection lists in BandSelectUI. The constructor refreshes right
 * away, so a new box reflects whatever those lists already hold, including names left by an
 * earlier activity instance.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.widget.CheckBox;

import java.util.ArrayList;

class BandItem {
    public CheckBox checkBox;
    public String bandName;
    public boolean supported;
    // 0 GSM, 1 WCDMA, 2 TD-SCDMA, 3 LTE, 4 CDMA, 5 NR
    public int techIndex;
    BandItem(CheckBox cb, int techIdx, String bandStr, boolean isSupported) {
        this.checkBox = cb;
        this.techIndex = techIdx;
        this.bandName = bandStr;
        this.supported = isSupported;
        this.refreshCheckBox();
    }

    /**
     * Picks the list that matches techIndex and looks for the exact name; an index outside 0 to 5
     * returns false.
     */
    private boolean isInSelectedList() {
        ArrayList list;
        switch (techIndex) {
            case 0:
                list = BandSelectUI.gsmSelectedBands;
                break;
            case 1:
                list = BandSelectUI.wcdmaSelectedBands;
                break;
            case 2:
                list = BandSelectUI.tdscdmaSelectedBands;
                break;
            case 3:
                list = BandSelectUI.lteSelectedBands;
                break;
            case 4:
                list = BandSelectUI.cdmaSelectedBands;
                break;
            case 5:
                list = BandSelectUI.nrSelectedBands;
                break;
            default:
                return false;
        }
        return list.contains(bandName);
    }

    /**
     * Supported boxes are enabled and checked only when their name is listed; unsupported ones are
     * just disabled and keep their current checked state.
     */
    public void refreshCheckBox() {
        if (supported) {
            checkBox.setEnabled(true);
            if (isInSelectedList()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setEnabled(false);
        }
    }
}
