/*
 * Dialog button listener that only writes a debug log entry; it keeps no reference to the activity
 * it is given.
 */
package com.velriren.explorertest;

import android.content.DialogInterface;
import android.util.Log;

class AgingCancelListener implements DialogInterface.OnClickListener {
    AgingCancelListener(AgingTestActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d("AgingTestActivity", "cancel dialog:");
    }
}
