/*
 * Dialog button handler that opens the system app-details settings screen for one fixed package
 * name.
 */
package app.util2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import app.log.Logger;

class AppSettingsClickListener implements DialogInterface.OnClickListener {
    final Context context;

    AppSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.log("Util", "displayWifiHelper, positive button click");
        // The button pressed is ignored, so any button wired to this listener opens the screen,
        // using the context kept from construction.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", "com.oplus.engineermode", null));
        context.startActivity(intent);
    }
}
