/*
 * Shows a dialog, as soon as the activity is created, asking the user to turn on location. Either
 * button closes the activity: the positive one first opens the system location settings, the
 * negative one only dismisses the dialog.
 */
package com.dravito.ap.ezgis.gestion_gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.dravito.ap.ezgis.R;

public class PermissionGps extends Activity {

    private void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Because the dialog cannot be cancelled with the back key, only its two buttons end it,
        // and each of them calls finish().
        builder
                .setMessage(this.getResources().getString(R.string.info_gps_inactif))
                .setCancelable(false)
                .setPositiveButton(R.string.info_gps_activer,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showGpsOptions();
                            }
                        });
        builder.setNegativeButton(R.string.info_gps_nepasactiver,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }

    private void showGpsOptions() {
        startActivity(new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // Finishing right after launching settings means returning from them does not bring back
        // this activity.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        createGpsDisabledAlert();
    }
}
