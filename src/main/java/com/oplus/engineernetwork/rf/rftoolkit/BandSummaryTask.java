/*
 * Builds a text summary of the selected band names from BandSelectUI's static lists and shows it
 * in a WarningMessageFloatView. Each technology gets one line, in the order GSM, WCDMA, LTE, NR,
 * TD-SCDMA, CDMA, and every name on a line is followed by two spaces. For example, with GSM
 * holding two names and the other lists empty, the content is those two names, each followed by
 * two spaces, and then six newlines. It reads the lists as they stand when it runs, which is why
 * syncSelectedBands posts it only after updating them.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.text.TextUtils;

import java.util.Iterator;

import app.util2.WarningMessageFloatView;

class BandSummaryTask implements Runnable {
    final BandSelectUI activity;

    BandSummaryTask(BandSelectUI owner) {
        this.activity = owner;
    }

    @Override
    public void run() {
        String displayStr = "";
        Iterator it = BandSelectUI.gsmSelectedBands.iterator();
        while (it.hasNext()) {
            String str1 = (String) it.next();
            displayStr = displayStr + str1 + "  ";
        }
        String displayStr2 = displayStr + "\n";
        Iterator it2 = BandSelectUI.wcdmaSelectedBands.iterator();
        while (it2.hasNext()) {
            String str2 = (String) it2.next();
            displayStr2 = displayStr2 + str2 + "  ";
        }
        String displayStr3 = displayStr2 + "\n";
        Iterator it3 = BandSelectUI.lteSelectedBands.iterator();
        while (it3.hasNext()) {
            String str3 = (String) it3.next();
            displayStr3 = displayStr3 + str3 + "  ";
        }
        String displayStr4 = displayStr3 + "\n";
        Iterator it4 = BandSelectUI.nrSelectedBands.iterator();
        while (it4.hasNext()) {
            String str4 = (String) it4.next();
            displayStr4 = displayStr4 + str4 + "  ";
        }
        String displayStr5 = displayStr4 + "\n";
        Iterator it5 = BandSelectUI.tdscdmaSelectedBands.iterator();
        while (it5.hasNext()) {
            String str5 = (String) it5.next();
            displayStr5 = displayStr5 + str5 + "  ";
        }
        String displayStr6 = displayStr5 + "\n";
        Iterator it6 = BandSelectUI.cdmaSelectedBands.iterator();
        while (it6.hasNext()) {
            String str6 = (String) it6.next();
            displayStr6 = displayStr6 + str6 + "  ";
        }
        String displayStr7 = displayStr6 + "\n";
        if (!TextUtils.isEmpty(displayStr7)) {
            // The float view is built on the application context rather than the activity, and its
            // duration is set to 1 through setDurationSeconds.
            WarningMessageFloatView msgView = new WarningMessageFloatView(this.activity.getApplicationContext());
            msgView.setTitle("参与抗扰测试的band");
            msgView.setContent(displayStr7);
            msgView.setDurationSeconds(1);
            msgView.show();
        }
    }
}
